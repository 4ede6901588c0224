/*
 * Lets the user crop a photo and sends it for scenic-spot recognition, handing the matched
 * attraction ID back to the caller. onCreate reads the input URI and guidePackageId extras,
 * derives a cache output file from the input's extension and loads the image into the uCrop view.
 * The recognition button crops and saves to outputUri, turns the saved bitmap into the body of
 * request 52, and parseResponse uploads it. onSuccess returns a single match directly with result
 * code 220. For other match counts it opens IdentifyResultsActivity and relays that screen's pick
 * through onActivityResult.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.AttractionsIdentifyResponse;
import com.albetec.travel.util.StorageUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoRecognitionActivity extends BaseActivity implements View.OnClickListener {
    public final static Bitmap.CompressFormat defaultCompressFormat = Bitmap.CompressFormat.JPEG;

    private Button recognitionButton;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    Uri inputUri, outputUri;

    /**
     * Format and quality are passed to cropAndSaveImage; configureCropView resets the quality to
     * 90.
     */
    private Bitmap.CompressFormat compressFormat = defaultCompressFormat;
    private int compressQuality = 90;
    /**
     * Holds the string StorageUtils.saveBitmap returns for the cropped bitmap, used as the body of
     * request 52.
     */
    private String encodedImage;
    private Long guidePackageId;


    /**
     * Fades the crop view in once the image has loaded; a load failure shows the error and closes
     * the screen. Rotate and scale events are ignored.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            ToastUtils.showError(context, e);
            finish();
        }

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_recognition);
        setTitleText("拍照识别");
        setRightText("帮助");
        setRightTextVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        // The image to crop is read from the extra named com.yalantis.ucrop.InputUri.
        inputUri = (Uri) getIntent().getParcelableExtra("com.yalantis.ucrop.InputUri");
        guidePackageId = getIntent().getLongExtra("guidePackageId", 0L);
        initViews();
        String extension = "";
        if (inputUri != null && inputUri.toString().lastIndexOf(".") >= 0)
            extension = inputUri.toString().substring(inputUri.toString().lastIndexOf("."));
        if (TextUtils.isEmpty(extension)) {
            finish(); //当前路径为空到错误
        } else {
            // Output is cacheDir/temImg plus that extension, e.g. temImg.jpg; the same file name
            // is reused on every run and later passed to IdentifyResultsActivity.
            outputUri = Uri.fromFile(new File(getCacheDir(), "temImg" + extension));
            loadCropImage();
        }
    }

    private void initViews() {
        recognitionButton = (Button) findViewById(R.id.btn_recognition);
        recognitionButton.setOnClickListener(this);

        cropView = (UCropView) findViewById(R.id.ucrop);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        // The listener is attached before loadCropImage runs, so load callbacks reach it.
        cropImageView.setTransformImageListener(transformListener);
        recognitionButton = (Button) findViewById(R.id.btn_recognition);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == rightText.getId()) {
            startActivity(new Intent(context, PhotoRecognitionHelpActivity.class));
        } else if (v.getId() == R.id.btn_recognition) {
            // Shows progress before cropping starts; the failure paths of the crop and of request
            // 52 dismiss it.
            LoadingDialog.showLoading(context);
            onLoadEnd();
        }
    }

    @Override
    public Object parseResponse(int requestId, String body) throws Exception {
        if (requestId == 52) {
            // The crop saved at body is sent as part "file"; guidePackageId defaults to 0 when the
            // extra is missing.
            String url = "api/GuidePackage/ImageRecognition?guidePackageId=" + guidePackageId;
            return apiService.uploadImageList(url, body, AttractionsIdentifyResponse.class);
        }
        return super.parseResponse(requestId, body);
    }

    @Override
    public void onSuccess(int requestId, Object response) {
        // Null data closes the screen with a toast. Exactly one item returns its attraction ID at
        // once. Any other count, including an empty list, opens IdentifyResultsActivity with the
        // list and the crop's URI.
        if (requestId == 52) {
            try {
                ResultListJson result = (ResultListJson) response;
                if (result.getCode() == 200) {
                    List datas = result.getData();
                    if (datas == null) {
                        LoadingDialog.dismissLoading(context);
                        ToastUtils.showMessage(context, "未识别到与图片相关的景点");
                        finish();
                    } else {
                        if (datas.size() == 1) {
                            AttractionsIdentifyResponse attractions = (AttractionsIdentifyResponse) datas.get(0);
                            Intent intent = new Intent();
                            intent.putExtra("attractionsId", attractions.getAttractionId());
                            // Result code 220 with an attractionsId extra is what this screen
                            // hands back to its caller.
                            setResult(220, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(context, IdentifyResultsActivity.class);
                            Bundle bundle = new Bundle();
                            // The list is cast to ArrayList so it can be stored in the bundle as
                            // Serializable.
                            bundle.putSerializable("LIST", (ArrayList) datas);
                            bundle.putParcelable("com.yalantis.ucrop.OutputUri", outputUri);
                            intent.putExtras(bundle);
                            LoadingDialog.dismissLoading(context);
                            // Request code 220 is matched in onActivityResult below.
                            startActivityForResult(intent, 220);
                        }
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, e);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 220 from the results screen is passed on, with its attractionsId or 0
        // if absent; any other result just closes this screen. An exception here, such as from a
        // null data intent, shows an error and still finishes.
        if (requestCode == 220) {
            try {
                if (resultCode == 220) {
                    Intent intent = new Intent();
                    intent.putExtra("attractionsId", data.getLongExtra("attractionsId", 0L));
                    setResult(220, intent);
                }
                finish();
            } catch (Exception e) {
                ToastUtils.showError(context, e);
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops running crop animations so none continue after the screen is hidden.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }

    /**
     * 设置裁剪控件并加载待裁剪的图片
     */
    private void loadCropImage() {
        // The crop view is configured before the image is set, so these settings apply to the
        // loaded image.
        configureCropView();
        if (inputUri != null && outputUri != null) {
            try {
                // setImageUri loads the input and records outputUri as the destination used by the
                // later crop.
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                ToastUtils.showError(context, e);
                finish();
            }
        } else {
            ToastUtils.showMessage(context, getString(R.string.ucrop_error_input_data_is_absent));
            finish();
        }
    }

    private void configureCropView() {
        //initiate view by default parameters
        compressQuality = 90;
        cropImageView.setMaxBitmapSize(0);
        cropImageView.setMaxScaleMultiplier(10.0F);
        cropImageView.setImageToWrapCropBoundsAnimDuration(500L);

        // With freestyle cropping off, the user moves and scales the image under a fixed frame
        // instead of dragging the frame.
        overlayView.setFreestyleCropEnabled(false);
        overlayView.setDimmedColor(getResources().getColor(R.color.ucrop_color_default_dimmed));
        overlayView.setCircleDimmedLayer(false);
        overlayView.setShowCropFrame(true);
        overlayView.setCropFrameColor(getResources().getColor(R.color.ucrop_color_default_crop_frame));
        overlayView.setCropFrameStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width));
        overlayView.setShowCropGrid(true);
        // Draws a guide grid of 3 rows and 2 columns inside the crop frame.
        overlayView.setCropGridRowCount(3);
        overlayView.setCropGridColumnCount(2);
        overlayView.setCropGridColor(Color.parseColor("#80ffffff"));
        overlayView.setCropGridStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width));

        // In uCrop, a target ratio of 0 means the source image's own aspect ratio.
        cropImageView.setTargetAspectRatio(0.0F);
    }

    protected void onLoadEnd() {
        // Crops the visible area into outputUri with the configured format and quality. The
        // callback then reads that file back as a Bitmap.
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                try {
                    Bitmap bt = MediaStore.Images.Media.getBitmap(getContentResolver(), outputUri);
                    //裁剪后的图片转换为字符串，作为识别请求的内容
                    encodedImage = StorageUtils.saveBitmap(bt);
                    // The encoded string becomes the body of request 52, which parseResponse
                    // uploads.
                    startRequest(encodedImage, 52);
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showError(context, e);
                    finish();
                }
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                // A failed crop shows a fixed message and closes the screen.
                ToastUtils.showMessage(context, "获取裁剪图片失败");
                finish();
            }
        });
    }
}
