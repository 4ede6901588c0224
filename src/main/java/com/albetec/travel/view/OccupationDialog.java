/*
 * Builds a single-choice list from the views_occupations string array and checks the first row
 * whose text equals the occupation given at construction. The constructor only stores the context,
 * current value and listener; the views are looked up and filled in onCreate, which runs on the
 * first show. A tapped row goes to the listener together with the dialog, and the dialog closes
 * itself on a tap only when no listener was given, or when the cancel label is pressed.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albetec.travel.R;

/**
 * List of occupations with the current one checked; tapping an occupation hands it to the
 * listener, which closes the dialog.
 */
public class OccupationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Compared with equals against each array entry; null or a value not in the array leaves no
     * row checked.
     */
    private String currentOccupation;
    private OccupationListener listener;
    private ListView occupationList;

    public OccupationDialog(Context context, String currentOccupation, OccupationListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.currentOccupation = currentOccupation;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_occupation);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ll_occupation_dialog).setBackgroundResource(R.drawable.bg_tankuang_eight);
        findViewById(R.id.tv_occupation_cancel).setOnClickListener(this);
        occupationList = findViewById(R.id.lv_occupation);
        // Final so the anonymous click listener can index it; the adapter shows the array in
        // order, so a tapped position is also the array index.
        final String[] occupations = context.getResources().getStringArray(R.array.views_occupations);
        occupationList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, occupations));
        occupationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < occupations.length; i++) {
            // The break keeps only the first match, so with duplicate entries the earlier row is
            // checked; setSelection scrolls that row into view.
            if (occupations[i].equals(currentOccupation)) {
                occupationList.setItemChecked(i, true);
                occupationList.setSelection(i);
                break;
            }
        }
        occupationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a listener the dialog stays open, and the listener receives the dialog so
                // it can dismiss it.
                if (listener != null) {
                    listener.onOccupationSelected(OccupationDialog.this, occupations[position]);
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_occupation_cancel) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    public interface OccupationListener {
        void onOccupationSelected(Dialog dialog, String occupation);
    }
}
