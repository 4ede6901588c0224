/*
 * Draws the 27 letters in equal slots down the padded height and maps a touch's y position to a
 * slot index. chosen holds the index under the finger during a gesture and -1 otherwise.
 * onTouchEvent updates it, calls the listener only when it changes and redraws, and onDraw uses it
 * for the touch background and for the coloured bold letter. Every touch event is consumed.
 */
package com.albetec.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.albetec.travel.R;

/**
 * Vertical A to Z (then #) index; touching or sliding over it reports the letter under the
 * finger each time it changes.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no finger is down; onDraw then draws no background and no highlighted letter.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor;
    private int selectedColor;
    private int touchBackground;
    private float maxTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColor = ContextCompat.getColor(context, R.color.views_sidebar_text);
        selectedColor = ContextCompat.getColor(context, R.color.views_sidebar_selected);
        touchBackground = ContextCompat.getColor(context, R.color.views_sidebar_touch_bg);
        // 12sp in pixels, using scaledDensity so it follows the user's font scale.
        maxTextSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        if (chosen != -1) {
            canvas.drawColor(touchBackground);
        }
        // Worked example: 540px of height gives 20px slots, and the text size is the smaller of
        // 12sp and 16px.
        float itemHeight = (float) height / LETTERS.length;
        paint.setTextSize(Math.min(maxTextSize, itemHeight * 0.8f));
        // x is the centre of the padded width; the paint's centre alignment centres each letter on
        // it.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Each letter is centred vertically in its slot.
        float baselineOffset = (itemHeight - paint.ascent() - paint.descent()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? selectedColor : textColor);
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(LETTERS[i], x, getPaddingTop() + itemHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Worked example: height 540, no top padding, y 100 gives 100 / 540 × 27 = 5, the letter
        // F. Touches above the top clamp to A and below the bottom to #; with no height the -1 is
        // also clamped to A.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A move within the same slot neither calls the listener again nor redraws.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight and redraws without calling the
                // listener.
                chosen = -1;
                invalidate();
                break;
        }
        // Returning true for every event, including ACTION_DOWN, is what keeps the later move and
        // up events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
