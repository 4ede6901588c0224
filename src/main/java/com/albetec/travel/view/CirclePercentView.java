/*
 * Draws a full background ring and, over it, an arc for the stored percent, both as strokes 4 dp
 * wide centred in the padded area. setPercent stores a clamped value and invalidates, and onDraw
 * reads it with the paints and bounds built once in the constructor.
 */
package com.albetec.travel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.albetec.travel.R;

/**
 * Ring that fills clockwise from the top by the percentage given to setPercent; the filled part
 * takes app:cpv_ringColor.
 */
public class CirclePercentView extends View {
    /**
     * Always 0 to 100 once setPercent has run; it starts at 0, so only the background ring shows.
     */
    private int percent;
    private float ringWidth;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF ringBounds = new RectF();

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePercentView);
        int ringColor = a.getColor(R.styleable.CirclePercentView_cpv_ringColor,
                ContextCompat.getColor(context, R.color.views_ring_progress));
        a.recycle();
        // 4 dp in pixels, e.g. density 2.0 gives 8 px; both paints use it and onDraw takes it off
        // the diameter.
        ringWidth = 4 * context.getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(ringWidth);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.views_ring_background));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        // Round ends go on the progress arc only, as the background is a closed circle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ringColor);
    }

    /**
     * @param percent 0 to 100; values outside are clamped.
     */
    public void setPercent(int percent) {
        // e.g. 150 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke is centred on its path, so taking the full stroke width off the diameter keeps
        // the outer edge inside the content: 100 px of content with an 8 px stroke gives radius
        // 46, whose stroke reaches out to 50.
        float radius = (Math.min(width, height) - ringWidth) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        if (percent > 0) {
            // Starts at -90 degrees, the top, and sweeps clockwise by 3.6 degrees per percent,
            // e.g. 25 gives 90 degrees, a quarter of the ring.
            canvas.drawArc(ringBounds, -90, percent * 360f / 100f, false, progressPaint);
        }
    }
}
