/*
 * Fluent setters store the mode, position and limit, which initViews reads only in onCreate on the
 * first show, so later changes do not alter the title, the visible controls or the adapter's mode.
 * The list starts with one PostItem of type 0, and plus and minus keep its size between 1 and
 * getLimit(), updating the count label each time. Confirm dismisses and hands the listener a new
 * list of the adapter's items together with the mode (in the parameter named sourceIndex), the
 * position and whether "after" is checked.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.adapter.PostDialogAdapter;
import com.albetec.travel.model.PostItem;
import com.albetec.travel.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the types of new post paragraphs. Mode 0 builds a fresh list, mode 1 inserts paragraphs
 * before or after the given position, any other mode replaces the paragraph at the position with
 * one of the chosen type. Set mode, position and maximum count before show.
 */
public class PostDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PostCloseListener listener;
    /**
     * Defaults to 0, the fresh-list mode, when setMode is not called.
     */
    private int mode;
    private int position;
    /**
     * Read only through getLimit, which raises values below 1 to 1.
     */
    private int maxCount = 9;
    private TextView titleText;
    private LinearLayout countLayout;
    private TextView countText;
    private RadioGroup placeGroup;
    private RadioButton afterButton;
    private RecyclerView recyclerView;
    private PostDialogAdapter adapter;

    public PostDialog(Context context, PostCloseListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
    }

    public PostDialog setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public PostDialog setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Most paragraphs that may be added at once (modes 0 and 1).
     */
    public PostDialog setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post_paragraph);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_post_dialog_title);
        countLayout = findViewById(R.id.ll_post_dialog_count);
        countText = findViewById(R.id.tv_post_dialog_count);
        placeGroup = findViewById(R.id.rg_post_dialog_place);
        afterButton = findViewById(R.id.rb_post_dialog_after);
        recyclerView = findViewById(R.id.rv_post_dialog);
        findViewById(R.id.ll_post_dialog).setBackgroundResource(R.drawable.bg_tankuang_eight);
        findViewById(R.id.tv_post_dialog_minus).setOnClickListener(this);
        findViewById(R.id.tv_post_dialog_plus).setOnClickListener(this);
        findViewById(R.id.tv_post_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_post_dialog_sure).setOnClickListener(this);

        if (mode == 0) {
            titleText.setText("添加段落");
        } else if (mode == 1) {
            titleText.setText("插入段落");
        } else {
            titleText.setText("替换段落");
        }
        // In the replace mode the count row is hidden, so the single starting item cannot be added
        // to or removed, and exactly one item is returned.
        countLayout.setVisibility(mode == 0 || mode == 1 ? View.VISIBLE : View.GONE);
        placeGroup.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        // "After" starts checked, so an insert goes after the position unless the user changes it;
        // in modes where the group is hidden the flag is still sent as true.
        afterButton.setChecked(true);

        adapter = new PostDialogAdapter(context, mode);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Starting with one item means confirm never hands over an empty list.
        List<PostItem> items = new ArrayList<>();
        items.add(newItem());
        adapter.setNewData(items);
        updateCount();
    }

    private PostItem newItem() {
        PostItem item = new PostItem();
        item.setItemType(0);
        return item;
    }

    /**
     * Worked example: maxCount 5 gives 5, while 0 or -2 gives 1.
     */
    private int getLimit() {
        // A fresh list replaces every paragraph, so it always allows at least one.
        return Math.max(1, maxCount);
    }

    private void updateCount() {
        countText.setText(String.valueOf(adapter.getData().size()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_post_dialog_minus) {
            int size = adapter.getData().size();
            // Removes the last item but never the only one, matching the minimum of one item.
            if (size > 1) {
                adapter.remove(size - 1);
                updateCount();
            }
        } else if (view.getId() == R.id.tv_post_dialog_plus) {
            // At the limit the item is not added and the toast names the limit, e.g. size 3 with
            // limit 3 shows 3.
            if (adapter.getData().size() < getLimit()) {
                adapter.addData(newItem());
                updateCount();
            } else {
                ToastUtils.showMessage(context, "最多还能添加" + getLimit() + "个段落");
            }
        } else if (view.getId() == R.id.tv_post_dialog_cancel) {
            dismiss();
        } else if (view.getId() == R.id.tv_post_dialog_sure) {
            dismiss();
            if (listener != null) {
                // A new list of the same PostItem objects, so later changes to the adapter's list
                // do not alter what the listener holds, though the items themselves are shared.
                listener.onConfirm(new ArrayList<>(adapter.getData()), mode, position, afterButton.isChecked());
            }
        }
    }

    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    public interface PostCloseListener {
        void onConfirm(List<PostItem> items, int sourceIndex, int position, boolean isAfterPosition);
    }
}
