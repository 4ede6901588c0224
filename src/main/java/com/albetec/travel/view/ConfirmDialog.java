/*
 * Shows a confirm dialog with an optional title and an optional cancel button, configured by
 * chained setters whose values are read once, when the dialog is created. The setters store values
 * in fields, and onCreate inflates dialog_zhy_commom and has initView copy them into the views, so
 * they must be called before the first show. Submit reports true and cancel reports false to the
 * listener before the dialog is dismissed. setMessage and setMessageVisible only forward to
 * setContent and setCancelVisible.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnConfirmResultListener listener;
    private String content;
    private TextView contentView;
    private String titleText;
    private TextView titleView;
    private String submitText;
    private TextView submitView;
    private String cancelText;
    private TextView cancelView;
    private boolean titleVisible;
    private boolean cancelVisible;

    public ConfirmDialog(Context context, OnConfirmResultListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Null or empty text leaves the layout's own label on the button.
     */
    public ConfirmDialog setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setCancelVisible(boolean visible) {
        this.cancelVisible = visible;
        return this;
    }

    public ConfirmDialog setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        return this;
    }

    /**
     * Same effect as setContent: only the stored content string changes.
     */
    public ConfirmDialog setMessage(String message) {
        return setContent(message);
    }

    /**
     * The message itself is always shown; MyAccountDepositFragment asks a yes/no question with
     * it, so visible also offers the cancel button next to submit.
     */
    public ConfirmDialog setMessageVisible(boolean visible) {
        return setCancelVisible(visible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_zhy_commom);
        // A touch outside closes the dialog without calling the listener, since only the two
        // button clicks reach onResult.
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
        contentView.setText(content);
        if (!TextUtils.isEmpty(submitText)) {
            submitView.setText(submitText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Unlike CommonDialog, hiding cancel here changes no backgrounds or spacer views, so
        // submit keeps its layout styling.
        if (cancelVisible) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view id match no case and are ignored.
        switch (view.getId()) {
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
        getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
    }

    /**
     * Both button outcomes go through this one callback, and isSure is true only for submit.
     */
    public interface OnConfirmResultListener {
        void onResult(Dialog dialog, boolean isSure);
    }

    /**
     * Name LoginActivity gives the confirm listener.
     */
    public interface OnConfirmListener extends OnConfirmResultListener {
    }

}
