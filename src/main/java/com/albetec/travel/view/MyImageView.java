package com.albetec.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.albetec.travel.global.AppConstants;
import com.albetec.travel.util.GuideHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Floor image of a guide package. loadImage reads the picture from the package's download folder
 * when it is there, otherwise fetches it off the main thread. Touches reach the touch listener in
 * the coordinates of the drawable (not of the view), so a caller can scale them by the legend
 * size over the drawable's intrinsic size.
 */
public class MyImageView extends AppCompatImageView {
    /**
     * Longest side a decoded picture may have; larger pictures are sampled down.
     */
    private static final int MAX_SIDE = 2048;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts loadImage calls so that the result of an older, slower load is dropped.
     */
    private int loadSerial;
    private Matrix touchMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the picture at url. The listener hears onLoadStart at once and one of the other
     * callbacks later, on the main thread; the bitmap is not set on this view by the loader.
     */
    public void loadImage(final String url, final Long guidePackageId, final ImageLoadListener listener) {
        // Increments and comparisons both run on the main thread when loadImage is called there. A
        // newer call makes every older result stale.
        final int serial = ++loadSerial;
        if (listener != null) {
            listener.onLoadStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                boolean networkError = false;
                try {
                    byte[] data = null;
                    File local = localFile(url, guidePackageId);
                    if (local != null) {
                        // readAll closes the stream.
                        data = readAll(new FileInputStream(local));
                    } else {
                        data = download(url);
                    }
                    if (data != null) {
                        bitmap = decode(data);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    networkError = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                final boolean isNetworkError = networkError;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped without a callback.
                        if (serial != loadSerial || listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onLoadSuccess(result);
                        } else if (isNetworkError) {
                            listener.onNetworkError();
                        } else {
                            listener.onServerError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The file of a downloaded package, where GuideHelper.getLocalPath puts it.
     */
    private File localFile(String url, Long guidePackageId) {
        // Without a package id or a packages folder, the picture is always downloaded.
        if (guidePackageId == null || TextUtils.isEmpty(AppConstants.guidePackagesPath)) {
            return null;
        }
        String path = GuideHelper.getLocalPath(guidePackageId, url);
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file : null;
    }

    /**
     * @return the body, or null when the server answers with an error status
     * @throws IOException when the server cannot be reached or the transfer breaks off
     */
    private byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // getResponseCode makes the connection, so the timeouts are set before it. A status
            // other than 200 leads to onServerError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the picture, sampled down by powers of two until neither side is longer than
     * MAX_SIDE; ClipCamera decodes the pictures it saves with it too.
     */
    public static Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // e.g. 5000x3000: sample 2 gives 2500x1500, still too long, so sample 4 gives 1250x750.
        // Data that cannot be read leaves the bounds at -1, so the loop ends at 1 and decoding
        // returns null.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a drawable there are no drawable coordinates, so touches pass unchanged.
        if (getDrawable() == null) {
            return super.dispatchTouchEvent(event);
        }
        // Undo padding and the image scaling so listeners get drawable coordinates.
        int intrinsicWidth = getDrawable().getIntrinsicWidth();
        int intrinsicHeight = getDrawable().getIntrinsicHeight();
        if (getScaleType() == ScaleType.FIT_XY && intrinsicWidth > 0 && intrinsicHeight > 0) {
            // FIT_XY stretches the drawable by its bounds and leaves the image matrix empty.
            touchMatrix.setScale((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / intrinsicWidth,
                    (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / intrinsicHeight);
        } else {
            touchMatrix.set(getImageMatrix());
        }
        // Padding is added after scaling, matching how the view maps drawable points to its own.
        touchMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        // A matrix with a zero scale, e.g. from a view of zero size, cannot be inverted; touches
        // then pass unchanged.
        if (!touchMatrix.invert(inverseMatrix)) {
            return super.dispatchTouchEvent(event);
        }
        // A copy leaves the caller's event untouched; it is recycled once dispatch returns.
        MotionEvent transformed = MotionEvent.obtain(event);
        transformed.transform(inverseMatrix);
        try {
            return super.dispatchTouchEvent(transformed);
        } finally {
            transformed.recycle();
        }
    }

    public interface ImageLoadListener {
        void onNetworkError();

        void onServerError();

        void onLoadSuccess(Bitmap bitmap);

        void onLoadStart();
    }
}
