/*
 * Keeps one right-hand drawable in step with focus and text: the text and focus callbacks re-run
 * updateClearButton, which sets or removes it, and a lifted touch over that drawable's area
 * empties the field, which in turn hides it again.
 */
package com.albetec.travel.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button at its right end, shown while it has focus and text; a tap on the
 * button empties the field. The layout's drawableRight is used as the button when given.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of left, top, right, bottom is the layout's right drawable, kept as the button
        // even while it is hidden.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (18 * getResources().getDisplayMetrics().density);
            // setCompoundDrawables draws by the bounds the drawable already has, so the fallback
            // needs an explicit 18 dp square.
            clearDrawable.setBounds(0, 0, size, size);
        }
        updateClearButton();
    }

    private void updateClearButton() {
        // Called from TextView's constructor through onTextChanged before init has run.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = isFocused() && !TextUtils.isEmpty(getText());
        Drawable[] drawables = getCompoundDrawables();
        // The drawables are reset only when the shown state has to change, not on every typed
        // letter.
        if ((drawables[2] != null) != visible) {
            // The other three compound drawables are passed back unchanged.
            setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // The band from the start of the total right padding, which includes the drawable and
            // its padding, to the inner right padding edge is the button's area.
            if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
                // Clearing fires onTextChanged, which hides the button; returning true keeps this
                // lift from the text view's own handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
