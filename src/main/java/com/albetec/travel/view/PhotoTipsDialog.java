package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.travel.R;

/**
 * Tells how to shoot or pick a photo of one side of the ID card before the camera or album opens.
 * The side and the source (1 camera, 2 album) may change between shows and go back to the
 * listener unchanged.
 */
public class PhotoTipsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnConfirmListener listener;
    private boolean front = true;
    private int sourceType = 1;
    private TextView titleText;
    private TextView contentText;
    private ImageView sampleImage;
    private TextView confirmText;

    public PhotoTipsDialog(Context context, OnConfirmListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    /**
     * @param sourceType 1 camera, 2 album
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_tips);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.ll_photo_tips).setBackgroundResource(R.drawable.bg_tankuang_eight);
        titleText = findViewById(R.id.tv_photo_tips_title);
        contentText = findViewById(R.id.tv_photo_tips_content);
        sampleImage = findViewById(R.id.img_photo_tips_sample);
        confirmText = findViewById(R.id.tv_photo_tips_confirm);
        findViewById(R.id.tv_photo_tips_cancel).setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    /**
     * Fills the views from the current side and source; runs on every show because the dialog is
     * built once and reused.
     */
    private void bindTips() {
        String side = front ? "头像面" : "国徽面";
        titleText.setText("上传身份证" + side);
        contentText.setText((sourceType == 1 ? "请将身份证" : "请选择身份证") + side
                + "的照片，证件四角完整、文字清晰、无反光和遮挡");
        sampleImage.setImageResource(front ? R.mipmap.bluebar_portrait : R.mipmap.bluebar_national);
        confirmText.setText(sourceType == 1 ? "去拍照" : "去相册");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_photo_tips_cancel) {
            dismiss();
        } else if (view.getId() == R.id.tv_photo_tips_confirm) {
            if (listener != null) {
                listener.onConfirm(this, sourceType, front);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        bindTips();
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog positiveDialog, int itemPosition, boolean isFrontSide);
    }
}
