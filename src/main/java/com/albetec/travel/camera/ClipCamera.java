/*
 * The surface callbacks own the camera's life: surfaceCreated opens it, surfaceChanged stops the
 * preview and reconfigures, and surfaceDestroyed releases it. Two flags guard capture: previewing
 * must be true and taking false for takePicture to start. taking is cleared when a save finishes
 * on the main thread, when shooting fails, or on release. Decoding, rotating, cropping and writing
 * the JPEG run on a worker thread. Rotation, view size and frame are read on the calling thread
 * before it starts, and the result is posted back through a main-looper handler.
 */
package com.albetec.travel.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.MyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Camera preview (android.hardware.Camera) that saves pictures upright. takePicture(path,
 * listener) keeps only the part inside the frame that the shadow overlay leaves clear; passing
 * WHOLE_PICTURE as the third argument keeps the whole picture. The preview stops after each
 * picture until startPreview is called or a listener finishes the screen.
 */
public class ClipCamera extends SurfaceView implements SurfaceHolder.Callback {
    public static final int CLIP_TO_FRAME = 1;
    public static final int WHOLE_PICTURE = 2;
    private Camera camera;
    /**
     * -1 until the first open picks a camera; the id is kept across releases, so a re-created
     * surface reopens the same camera.
     */
    private int cameraId = -1;
    private boolean surfaceReady;
    private boolean previewing;
    /**
     * True from takePicture until the save ends; blocks a second capture and switchCamera.
     */
    private boolean taking;
    /**
     * Bound to the main looper so the worker's result updates the flags and calls the toast and
     * listener on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ClipCamera(Context context) {
        this(context, null);
    }

    public ClipCamera(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Opening needs the surface for setPreviewDisplay, so it waits for this callback.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped first because Camera does not allow a new preview size while
            // the preview runs.
            camera.stopPreview();
            previewing = false;
            configure();
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // cameraId survives the release, so the same camera returns when the surface is created
        // again.
        releaseCamera();
    }

    public void startPreview() {
        // The guard keeps startPreview from running twice on a live preview.
        if (camera != null && !previewing) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves to the next camera (back to front and round); does nothing on a device with one camera.
     */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // Switching during a capture would release the camera that the pending callbacks still
        // use.
        if (count < 2 || taking) {
            return;
        }
        releaseCamera();
        // Wraps around, for example 0→1→0 with two cameras; from the initial -1 it gives 0.
        cameraId = (cameraId + 1) % count;
        // Without a surface yet, surfaceCreated opens the new id later.
        if (surfaceReady) {
            openCamera();
        }
    }

    public void takePicture(String path, OnPictureSavedListener listener) {
        takePicture(path, listener, CLIP_TO_FRAME);
    }

    /**
     * @param clipMode CLIP_TO_FRAME or WHOLE_PICTURE
     */
    public void takePicture(final String path, final OnPictureSavedListener listener, final int clipMode) {
        // After each picture previewing is false until startPreview, so extra taps are ignored.
        if (camera == null || !previewing || taking) {
            return;
        }
        taking = true;
        final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Camera stops its own preview after taking a picture, so the flag follows.
                previewing = false;
                savePicture(data, path, listener, clipMode);
            }
        };
        try {
            // Autofocus runs first only in FOCUS_MODE_AUTO, and the shot is taken whether or not
            // focus succeeded; continuous focus shoots at once.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        shoot(jpegCallback);
                    }
                });
            } else {
                shoot(jpegCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            shoot(jpegCallback);
        }
    }

    private void shoot(Camera.PictureCallback jpegCallback) {
        try {
            camera.takePicture(null, null, jpegCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing taking lets the user try again.
            taking = false;
            ToastUtils.showMessage(getContext(), "拍照失败，请重试");
        }
    }

    private void savePicture(final byte[] data, final String path, final OnPictureSavedListener listener, final int clipMode) {
        // Read here on the calling thread, because the worker thread must not query the view.
        final int rotation = pictureRotation();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final Rect frame = new Rect();
        shadow.computeFrame(this, frame);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    Bitmap picture = decode(data, rotation);
                    // WHOLE_PICTURE, or a view not yet measured, skips the crop.
                    if (clipMode != WHOLE_PICTURE && viewWidth > 0 && viewHeight > 0) {
                        // The preview fills this view, so the frame's place in the view is its
                        // place in the upright picture.
                        int left = Math.max(0, Math.min(picture.getWidth() - 1, frame.left * picture.getWidth() / viewWidth));
                        int top = Math.max(0, Math.min(picture.getHeight() - 1, frame.top * picture.getHeight() / viewHeight));
                        int width = Math.max(1, Math.min(frame.width() * picture.getWidth() / viewWidth, picture.getWidth() - left));
                        int height = Math.max(1, Math.min(frame.height() * picture.getHeight() / viewHeight, picture.getHeight() - top));
                        Bitmap clipped = Bitmap.createBitmap(picture, left, top, width, height);
                        // createBitmap can return the source itself when the region is the whole
                        // picture; recycling it then would destroy the result.
                        if (clipped != picture) {
                            picture.recycle();
                        }
                        picture = clipped;
                    }
                    File file = new File(path);
                    // A bare file name has no parent, so no folders are created for it.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    // finally closes the stream and frees the bitmap even when compress throws.
                    try {
                        saved = picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                        picture.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                final boolean success = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        taking = false;
                        if (success) {
                            if (listener != null) {
                                listener.onPictureSaved(path);
                            }
                        } else {
                            ToastUtils.showMessage(getContext(), "照片保存失败，请重试");
                            // Only a failed save restarts the preview; after a success the preview
                            // stays stopped.
                            startPreview();
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(byte[] data, int rotation) {
        Bitmap bitmap = MyImageView.decode(data);
        // A zero rotation skips the copy.
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // filter=true smooths the turn; the unrotated source is recycled unless createBitmap
        // returned it unchanged.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private void openCamera() {
        try {
            // On first open, picks the first back-facing camera, or camera 0 if none faces back.
            if (cameraId < 0) {
                cameraId = 0;
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                        break;
                    }
                }
            }
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(getHolder());
            configure();
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing leaves camera null, so later calls return early instead of using a
            // half-opened camera.
            releaseCamera();
            ToastUtils.showMessage(getContext(), "无法打开相机，请检查相机权限");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
        previewing = false;
        // Resetting both flags stops a release during capture from leaving takePicture blocked.
        taking = false;
    }

    /**
     * Preview and picture sizes closest to this view's shape, display turned to portrait, and
     * continuous focus where the camera has it.
     */
    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        int rotation = pictureRotation();
        int width = getWidth();
        int height = getHeight();
        // Camera sizes are given landscape; a sideways sensor sees the view turned.
        float viewRatio = (width <= 0 || height <= 0) ? 4f / 3f
                : (rotation % 180 == 0 ? (float) width / height : (float) height / width);
        Camera.Size previewSize = closestSize(parameters.getSupportedPreviewSizes(), viewRatio);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // The picture size follows the preview's ratio, so the picture shows the same field as
            // the preview, which the frame mapping in savePicture depends on.
            Camera.Size pictureSize = closestSize(parameters.getSupportedPictureSizes(),
                    (float) previewSize.width / previewSize.height);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        parameters.setPictureFormat(android.graphics.ImageFormat.JPEG);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation());
    }

    /**
     * The largest size whose width to height ratio is nearest to ratio.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Differences within 0.01 of the best count as ties and the larger area wins; for
            // example, 1920x1080 replaces 1280x720 for a ratio of 1.78. A size more than 0.01
            // closer wins whatever its area. An empty list returns null, which configure checks.
            float diff = Math.abs((float) size.width / size.height - ratio);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    /**
     * Clockwise turn that makes the sensor's picture upright on the portrait screen.
     */
    private int pictureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Falls back to camera 0 while no camera has been chosen yet.
        Camera.getCameraInfo(Math.max(cameraId, 0), info);
        return info.orientation;
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Math.max(cameraId, 0), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, which reverses the turn.
            return (360 - info.orientation) % 360;
        }
        return info.orientation;
    }

    /**
     * Called on the main thread, and only after the JPEG was written to the given path.
     */
    public interface OnPictureSavedListener {
        void onPictureSaved(String path);
    }
}
