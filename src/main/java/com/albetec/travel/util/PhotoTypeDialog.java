/*
 * Bottom dialog offering take photo, pick from album, delete and cancel, which reports the choice
 * to a listener as a type code. On Android 6.0 and later both photo options first check runtime
 * permissions. If one is missing, the dialog asks the hosting activity for them and closes without
 * notifying the listener, so the result reaches the activity instead. The second constructor maps
 * an OnItemClickListener onto the same codes.
 */
package com.albetec.travel.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.R;

/**
 * 底部显示照片选取方式的对话框
 */
public class PhotoTypeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private TextView tvTakePhoto, tvSelectPhoto, tvDelete;
    private View vShowTop;
    private TextView tvCancel;
    private PhotoTypeListener listener;

    /**
     * onClick checks index 0 as the camera permission and index 1 as storage, so the order
     * matters.
     */
    private String[] cameraPermissions= {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String[] storagePermissions={
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Read in initViews, which runs from onCreate on the first show, so setShowDelete must be
     * called before show to take effect.
     */
    private boolean showDelete=false;

    public interface PhotoTypeListener {
        /**
         * @param type : 1.拍照，2.相册，3.取消，4.删除
         */
        void onPhotoTypeSelected(Dialog dialog, int type);
    }

    /**
     * listener may be null; every callback checks it first.
     */
    public PhotoTypeDialog(Context context,Activity activity, PhotoTypeListener listener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.listener = listener;
        this.activity=activity;
    }

    /**
     * Listener under the name the identity-authentication screens use; it hears the same types.
     */
    public interface OnItemClickListener {
        void onItemClick(Dialog dialog, int itemPosition);
    }

    /**
     * The type code passes through unchanged as itemPosition, so 1 to 4 mean the same here.
     */
    public PhotoTypeDialog(Context context, Activity activity, final OnItemClickListener listener) {
        this(context, activity, new PhotoTypeListener() {
            @Override
            public void onPhotoTypeSelected(Dialog dialog, int type) {
                if (listener != null) {
                    listener.onItemClick(dialog, type);
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public PhotoTypeDialog setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_photo_type);
        // The later call sets it to true, so touching outside closes the dialog.
        setCanceledOnTouchOutside(false);
        initViews();
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        tvTakePhoto = (TextView) findViewById(R.id.text_take_photo);
        tvSelectPhoto = (TextView) findViewById(R.id.text_select_photo);
        tvDelete=(TextView)findViewById(R.id.text_delete);
        vShowTop=findViewById(R.id.v_show_top);
        tvCancel = (TextView) findViewById(R.id.btn_cancel);

        tvTakePhoto.setOnClickListener(this);
        tvSelectPhoto.setOnClickListener(this);

        // With delete shown, the album row takes the middle background and the top divider view
        // appears; otherwise the album row takes the top background.
        if(showDelete){
            tvDelete.setVisibility(View.VISIBLE);
            vShowTop.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(this);
            tvSelectPhoto.setBackgroundResource(R.drawable.selector_photo_middle);
        }else{
            tvDelete.setVisibility(View.GONE);
            vShowTop.setVisibility(View.GONE);
            tvSelectPhoto.setBackgroundResource(R.drawable.selector_photo_top);
        }


        tvCancel.setOnClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_take_photo:
                //判断权限
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    int cameraPermission = ContextCompat.checkSelfPermission(context, cameraPermissions[0]);
                    int writeExternalPermission = ContextCompat.checkSelfPermission(context, cameraPermissions[1]);
                    // A missing camera or storage permission requests both. The break then skips
                    // the listener, so type 1 is not reported for this tap.
                    if(cameraPermission!= PackageManager.PERMISSION_GRANTED||writeExternalPermission!= PackageManager.PERMISSION_GRANTED){
                        requestPermissions(0);
                        dismiss();
                        break;
                    }
                }

                if (listener != null) {
                    listener.onPhotoTypeSelected(this, 1);
                }
                dismiss();
                break;
            case R.id.text_select_photo:
                //判断权限
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    int writeExternalPermission = ContextCompat.checkSelfPermission(context, storagePermissions[0]);
                    if(writeExternalPermission!= PackageManager.PERMISSION_GRANTED){
                        // The listener is skipped and type 2 is not reported; the request result
                        // goes to the activity under code 102.
                        requestPermissions(1);
                        dismiss();
                        break;
                    }
                }
                if (listener != null) {
                    listener.onPhotoTypeSelected(this, 2);
                }
                dismiss();
                break;
            case R.id.text_delete:
                if (listener != null) {
                    listener.onPhotoTypeSelected(this, 4);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                // Only this button reports a close; dismissing by touching outside or by the back
                // key calls no PhotoTypeListener.
                if (listener != null) {
                    listener.onPhotoTypeSelected(this, 3);
                }
                dismiss();
                break;
        }
    }

    private void requestPermissions(int flag){
        if(flag==0){
            // Code 101 asks for camera plus storage and 102 for storage only, which lets the
            // activity tell the two requests apart.
            ActivityCompat.requestPermissions(activity,cameraPermissions,101);
        }else{
            ActivityCompat.requestPermissions(activity,storagePermissions,102);
        }
    }

    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(R.style.AnimBottom);
    }


}
