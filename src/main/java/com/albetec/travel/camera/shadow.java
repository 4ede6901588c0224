package com.albetec.travel.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.albetec.travel.R;

/**
 * Overlay drawn over the camera preview: the whole view is dimmed except a clear ID-card shaped
 * frame (where the screen's crop view sits). ClipCamera crops pictures to the same frame.
 */
public class shadow extends View {
    private Paint dimPaint = new Paint();
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect frame = new Rect();

    public shadow(Context context) {
        this(context, null);
    }

    public shadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public shadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(ContextCompat.getColor(context, R.color.views_camera_shadow));
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke of one density unit, i.e. 1dp.
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.views_camera_frame));
    }

    /**
     * The clear frame in the coordinates of view: the bounds of the screen's crop_view when it is
     * shown, otherwise 80% of the width with an ID card's 1.6 ratio, centred.
     */
    static void computeFrame(View view, Rect out) {
        // The frame is looked up from the root view, so it follows crop_view wherever the layout
        // places it. ClipCamera calls this same method, so the saved crop matches what is drawn.
        View cropView = view.getRootView().findViewById(R.id.crop_view);
        // The fallback applies when crop_view is absent, hidden or not yet laid out.
        if (cropView != null && cropView.isShown() && cropView.getWidth() > 0) {
            int[] viewLocation = new int[2];
            int[] cropLocation = new int[2];
            view.getLocationInWindow(viewLocation);
            cropView.getLocationInWindow(cropLocation);
            // The difference of window positions puts the crop view in this view's coordinates.
            int left = cropLocation[0] - viewLocation[0];
            int top = cropLocation[1] - viewLocation[1];
            out.set(left, top, left + cropView.getWidth(), top + cropView.getHeight());
            return;
        }
        // For example, a 1000 x 1400 view gives w = 800, h = 500, left = 100, top = 450.
        int w = (int) (view.getWidth() * 0.8f);
        int h = (int) (w / 1.6f);
        int left = (view.getWidth() - w) / 2;
        int top = (view.getHeight() - h) / 2;
        out.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The frame is recomputed on each draw so it follows layout changes of crop_view.
        computeFrame(this, frame);
        // Four bands (above, below, left, right) dim everything except the frame, which stays
        // clear inside its border.
        canvas.drawRect(0, 0, width, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, width, height, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, dimPaint);
        canvas.drawRect(frame, borderPaint);
    }
}
