/*
 * Lets the user pick hobbies from a grid that mixes the built-in names from the sys_hobby string
 * array, the user's custom hobbies and a trailing add item. The constructor takes comma-separated
 * strings of custom names and of selected built-in names. onCreate builds the Hobby list from them
 * and hands it to HobbyAdapter, which tracks the selection. Before each listener callback,
 * collectLabels rebuilds the other and self fields from the adapter's selection, so the listener
 * gets comma-joined names of the current picks.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.adapter.HobbyAdapter;
import com.albetec.travel.model.local.Hobby;

import java.util.ArrayList;
import java.util.List;

public class HobbyDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnHobbySelectListener listener;
    private GridView hobbyGrid;
    private TextView sureView;
    private TextView cancelView;
    private TextView overHintView;

    private HobbyAdapter adapter;
    private List<Hobby> hobbies;
    /**
     * Comma-joined names of the selected non-self and self hobbies; both stay empty until
     * collectLabels runs.
     */
    private String other = "", self = "";
    private String customHobbyNames;
    private String selectedSystemHobbies;

    public HobbyDialog(Context context, OnHobbySelectListener listener, String customHobbyNames, String selectedSystemHobbies) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
        this.customHobbyNames = customHobbyNames;
        this.selectedSystemHobbies = selectedSystemHobbies;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_hobby);
        setCanceledOnTouchOutside(true);
        // initView must run first, because initAdapter attaches the adapter to the hobbyGrid that
        // initView finds.
        initView();
        initAdapter();
    }

    private void initView() {
        hobbyGrid = (GridView) findViewById(R.id.grid_view);
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        overHintView = (TextView) findViewById(R.id.tv_over_hint);
        overHintView.setVisibility(View.INVISIBLE);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // Sure hands the selection to the listener but does not dismiss, so closing is left to
            // the listener; without a listener the tap does nothing.
            case R.id.tv_sure:
                if (listener != null) {
                    collectLabels();
                    listener.onSure(this, other, self);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
    }

    /* 列表数据适配器 */
    private void initAdapter() {
        loadHobbies();
        adapter = new HobbyAdapter(context);
        hobbyGrid.setAdapter(adapter);
        hobbyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter.getHobby(i).isAdd()) {  //添加item
                    // With five or more already selected, adding is refused and the hint is shown;
                    // otherwise the hint is hidden and the current picks are sent with the add
                    // request.
                    if (adapter.getSelectedCount() >= 5) {//不能超过已选5个
                        overHintView.setVisibility(View.VISIBLE);
                    } else {
                        collectLabels();
                        overHintView.setVisibility(View.INVISIBLE);
                        listener.onAddHobby(HobbyDialog.this, other, self);
                    }
                } else {
                    // toggleSelection returns a nullable Boolean: only a non-null true shows the
                    // hint, and null or false hides it.
                    Boolean result = adapter.toggleSelection(i);
                    if (result != null && result) {
                        overHintView.setVisibility(View.VISIBLE);
                    } else {
                        overHintView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        // The list is handed over after the click listener is set; loadHobbies filled hobbies at
        // the start of this method.
        adapter.setHobbies(hobbies);
    }

    private void collectLabels() {
        String selfBuilder = "";
        String otherBuilder = "";
        List<Hobby> selectedHobbies = adapter.getSelectedHobbies();
        if (selectedHobbies != null && selectedHobbies.size() > 0) {
            for (Hobby hobby : selectedHobbies) {
                if (hobby.isSelf()) {
                    selfBuilder = selfBuilder + hobby.getLabelName() + ",";
                } else {
                    otherBuilder = otherBuilder + hobby.getLabelName() + ",";
                }
            }
        }
        // Drops the trailing comma, so selected self hobbies x and y build "x,y," and become
        // "x,y"; with nothing selected, both strings stay empty.
        String other = TextUtils.isEmpty(otherBuilder) ? otherBuilder : otherBuilder.substring(0, otherBuilder.length() - 1);
        String self = TextUtils.isEmpty(selfBuilder) ? selfBuilder : selfBuilder.substring(0, selfBuilder.length() - 1);
        this.other = other;
        this.self = self;
    }

    /* 加载兴趣爱好 */
    private void loadHobbies() {
        hobbies = new ArrayList<Hobby>();
        String[] customs = null;
        if (!TextUtils.isEmpty(customHobbyNames))
            customs = customHobbyNames.split(",");
        String[] systems = null;
        if (!TextUtils.isEmpty(selectedSystemHobbies))
            systems = selectedSystemHobbies.split(",");
        int selectCount = 0;
        String[] systemHobby = context.getResources().getStringArray(R.array.sys_hobby);
        if (systemHobby != null) {
            for (int i = 0; i < systemHobby.length; i++) {
                // index is the name's position in the selected list, or null when the name is not
                // selected; selectCount counts the non-null results.
                Integer index = indexOf(systemHobby[i], systems);
                if (null != index)
                    selectCount++;
                hobbies.add(new Hobby(i, false, false, systemHobby[i], index));
            }
        }

        if (customs != null) {
            for (int i = 0; i < customs.length; i++) {
                // Custom entries are numbered on from the selected count: with two built-in
                // hobbies selected, the custom names get 2, 3 and so on.
                hobbies.add(new Hobby(i, true, false, customs[i], selectCount + i));
            }
        }
        //最后添加一个add
        hobbies.add(new Hobby(-1, false, true, "添加", null));

    }

    /**
     * Returns the position of the first non-empty entry equal to name, or null for a null or empty
     * array or when nothing matches; name must be non-null.
     */
    private Integer indexOf(String name, String[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        for (int i = 0; i < array.length; i++) {
            if (!TextUtils.isEmpty(array[i]) && name.equals(array[i])) {
                return i;
            }
        }
        return null;
    }

    public interface OnHobbySelectListener {
        void onSure(Dialog dialog, String other, String self);

        void onAddHobby(Dialog dialog, String other, String self);
    }

}
