/*
 * Runs a camera screen that photographs a head image, a national-emblem side, or the two sides of
 * a hand-held ID card, as chosen by the "type" and "continuity" intent extras. onCreate reads
 * those extras, wires the views and buttons, sizes the crop frame and sets which tips are visible.
 * Each shutter click saves a JPEG into the "images" cache directory through ClipCamera and returns
 * its path to the caller via setResult. In continuous mode the type field changes from 4 to 3
 * between shots, so the tips and the save path follow the side being shot.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.camera.ClipCamera;
import com.albetec.travel.camera.shadow;
import com.albetec.travel.util.StorageUtils;

public class CustomCameraActivity extends BaseActivity implements View.OnClickListener {
    private ClipCamera cameraView;                            // 相机视图
    private ImageView cropView, shootButton, switchButton;    // 裁剪框，拍摄按钮，切换按钮
    private int type;                                         // 当前正拍摄的类型， 头像：1，国徽：2，手持身份证头像面：3，国徽面：4
    private boolean continuous;                               // true：拍摄一张后连续进行另一张拍摄
    private TextView tipsText;                                // 提示文字
    /**
     * Path of the back-side shot, kept between the two captures of a continuous run and returned
     * alongside frontPath.
     */
    private String backPath;
    private String frontPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        cameraView = (ClipCamera) findViewById(R.id.surface_view);

        // A missing extra gives 0, which matches none of the type branches, so no crop background
        // is set and the shutter click does nothing.
        type = getIntent().getIntExtra("type", 0);
        continuous = getIntent().getBooleanExtra("continuity", false);

        onLoadEnd();
        updateTipVisibility();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    /**
     * 初始化界面各种元素
     */
    private void onLoadEnd() {
        cropView = (ImageView) findViewById(R.id.crop_view);
        tipsText = (TextView) findViewById(R.id.tv_tips);

        shootButton = (ImageView) findViewById(R.id.img_shoot);
        switchButton = (ImageView) findViewById(R.id.img_switch_camera);
        shootButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        // Types 3 and 4 take neither branch and keep the crop view's layout background and tip
        // text.
        if (type == 1) {
            cropView.setBackgroundResource(R.mipmap.bluebar_portrait);
            tipsText.setText("请将头像对准框内");
        } else if (type == 2) {
            cropView.setBackgroundResource(R.mipmap.bluebar_national);
            tipsText.setText("请将国徽对准框内");
        }
        adjustCropViewSize();
    }

    /**
     * 按钮点击事件
     * @param v  view
     */
    @Override
    public void onClick(View v) {
        // 点击的是拍照或确定
        if (v.getId() == R.id.img_shoot) {
            // 头像或国徽：拍摄一张后直接返回结果
            if (type == 1 || type == 2) {
                // Single-shot types always write the same test.jpg, so each capture replaces the
                // previous file; the saved path goes back to the caller under "result".
                final String url = StorageUtils.getCacheDirectory(this, "images").getAbsolutePath() + "/test.jpg";
                cameraView.takePicture(url, new ClipCamera.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(String path) {
                        Intent data = new Intent();
                        data.putExtra("result", path);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            // 身份证头像面或国徽面
            } else if (type == 3 || type == 4) {
                // Front and back sides are saved to separate files, so in continuous mode the
                // second shot does not overwrite the first.
                final String cacheDir = type == 3 ? "front" : "back";
                String path = StorageUtils.getCacheDirectory(this, "images").getAbsolutePath() + "/" + cacheDir + ".jpg";
                cameraView.takePicture(path, new ClipCamera.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(String path) {
                        // 连续拍摄两张身份证照片
                        if (continuous) {
                            // 已经拍摄完国徽面，准备拍头像面
                            if (type == 4) {
                                // The preview is restarted so the second side can be shot without
                                // leaving the screen; setting type to 3 makes the next click save
                                // front.jpg and take the finishing branch below.
                                cameraView.startPreview();
                                backPath = path;
                                type = 3;
                                updateTipVisibility();
                            } else if (type == 3) {
                                // Both paths are returned together; backPath is only filled when
                                // the run started at type 4.
                                frontPath = path;
                                Intent data = new Intent();
                                data.putExtra("backPath", backPath);
                                data.putExtra("frontPath", frontPath);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        // 当前拍摄某一面
                        } else {
                            Intent data = new Intent();
                            // Single-side mode returns just one extra, keyed by the side that was
                            // shot.
                            data.putExtra(type == 3 ? "frontPath" : "backPath", path);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }, 2);
            }
        // 点击的是切换摄像头
        } else if (v.getId() == R.id.img_switch_camera) {
            cameraView.switchCamera();
        }
    }

    /**
     * 设置裁减框size
     */
    private void adjustCropViewSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The frame is 80% of screen width at a 1.6 width-to-height ratio: at 1080 px wide, w =
        // 864 and h = 540, and the view is given 864 x 555 because of the extra 15 px.
        int w = (int) ((float) dm.widthPixels * 0.8);
        int h = (int) ((float) w / 1.6);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h + 15);
        cropView.setLayoutParams(params);
    }

    /**
     * 根据拍摄的不同，显示不同的提示界面
     */
    private void updateTipVisibility() {
        // The views are looked up on every call because this runs again when type changes during a
        // continuous run.
        shadow shadow = (shadow) findViewById(R.id.shadow);
        LinearLayout content = (LinearLayout) findViewById(R.id.ll_crop_view);
        LinearLayout idTips = (LinearLayout) findViewById(R.id.ll_id_tips);
        LinearLayout otherTips = (LinearLayout) findViewById(R.id.ll_other_tips);
        TextView tipsView = (TextView) findViewById(R.id.tv_other_tips);

        // Head and emblem shots show the shadow overlay and crop area; hand-held ID shots hide
        // both and set the side label text.
        if (type == 1 || type == 2) {
            shadow.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            idTips.setVisibility(View.VISIBLE);
            otherTips.setVisibility(View.GONE);
        } else if (type == 3 || type == 4) {
            shadow.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            idTips.setVisibility(View.VISIBLE);
            tipsView.setText(type == 3 ? "手持身份证头像面" : "手持身份证国徽面");
        }
    }
}
