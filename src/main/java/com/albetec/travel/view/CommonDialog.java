/*
 * Shows a modal dialog with submit and cancel buttons, configured through chained setters before
 * it is shown. onCreate inflates the layout and initView copies the stored fields into the views,
 * so setters called after the first show do not change the visible views. A click on either button
 * reports true for submit or false for cancel to the listener, then dismisses the dialog.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnCommonResultListener listener;
    private LinearLayout dialogLayout;
    private String content;
    private TextView contentView;
    private String titleText;
    private TextView titleView;
    private String submitText;
    private TextView submitView;
    private String cancelText;
    private TextView cancelView;
    private boolean titleVisible;
    private boolean twoButtons;
    /**
     * -1 marks no custom background; initView then falls back to the bg_tankuang_eight drawable.
     */
    private int backgroundRes = -1;

    public CommonDialog(Context context, OnCommonResultListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns this so calls can be chained; the text reaches the view only when initView runs.
     */
    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        return this;
    }

    /**
     * True shows cancel beside submit (the two-button form), false leaves submit alone.
     */
    public CommonDialog setCancelVisible(boolean visible) {
        this.twoButtons = visible;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initView looks them up, so setContentView comes first.
        setContentView(R.layout.dialog_commom);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        contentView = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);


        dialogLayout = (LinearLayout) findViewById(R.id.ll_dialog);
        contentView.setText(content);
        // A null or empty submitText keeps the label defined in the layout; the cancel and title
        // checks below work the same way.
        if (!TextUtils.isEmpty(submitText)) {
            submitView.setText(submitText);
        }
        if(!TextUtils.isEmpty(cancelText))
            cancelView.setText(cancelText);
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (backgroundRes != -1) {
            dialogLayout.setBackgroundResource(backgroundRes);
        }else{
            dialogLayout.setBackgroundResource(R.drawable.bg_tankuang_eight);
        }
        // GONE rather than INVISIBLE, so a hidden title takes no space in the layout.
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // With twoButtons false only submit shows and takes the full-width background; twoButtons
        // is set by setCancelVisible.
        if (twoButtons) {
            cancelView.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_spacing).setVisibility(View.VISIBLE);
            submitView.setBackgroundResource(R.drawable.selector_comm_dialog_sure);
        } else {
            cancelView.setVisibility(View.GONE);
            findViewById(R.id.ll_spacing).setVisibility(View.GONE);
            submitView.setBackgroundResource(R.drawable.selector_comm_dialog_sure_all);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The listener is told the outcome before dismiss, so it gets the dialog while it is
            // still showing; with a null listener the dialog just closes.
            case R.id.cancel: {
                if (listener != null) {
                    listener.onResult(this, false);
                }
                dismiss();
            }
            break;
            case R.id.submit: {
                if (listener != null) {
                    listener.onResult(this, true);
                }
                dismiss();
            }
            break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show call, after super.show() has put the window on screen.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
    }

    /**
     * Redeclares onResult with the same signature as its parent, so any implementation can also be
     * passed where an OnConfirmResultListener is expected.
     */
    public interface OnCommonResultListener extends ConfirmDialog.OnConfirmResultListener {
        void onResult(Dialog dialog, boolean isSure);
    }
}
