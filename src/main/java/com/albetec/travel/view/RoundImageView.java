/*
 * Clips the drawn image to a rounded rectangle inside the padding by drawing it into an offscreen
 * layer and then erasing everything outside the rounded path with a DST_OUT paint. The radius is
 * read once in the constructor; the path and rectangle are reused on each draw instead of being
 * allocated there.
 */
package com.albetec.travel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.albetec.travel.R;

/**
 * ImageView with rounded corners; the radius comes from app:riv_radius (6dp by default).
 */
public class RoundImageView extends AppCompatImageView {
    private float radius;
    private Paint maskPaint;
    private Path maskPath = new Path();
    private RectF bounds = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The 6dp default is converted to pixels with the screen density, e.g. density 2 gives
        // 12px.
        radius = a.getDimension(R.styleable.RoundImageView_riv_radius,
                6 * context.getResources().getDisplayMetrics().density);
        a.recycle();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT clears the already-drawn pixels wherever this paint draws.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less, or a view not yet laid out, draws normally without a layer.
        if (radius <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The image is drawn into a layer, then the parts outside the rounded rectangle are erased.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        maskPath.reset();
        maskPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the rounded rectangle, which is
        // the area the mask paint erases.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        // Restoring the layer composites the clipped image back onto the view's canvas.
        canvas.restoreToCount(layer);
    }
}
