// Stand-in for Android-PickerView 4.0.x (com.bigkoo.pickerview.view.BasePickerView), written from the app's callers.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Shows the caller's layout (R.layout handed to setLayoutRes, given to its CustomListener) with a
 * row of NumberPicker columns under it, in a Dialog: centred when isDialog, else at the bottom.
 */
public class BasePickerView {

    protected Context context;
    protected PickerOptions mPickerOptions;
    protected LinearLayout contentContainer;
    protected LinearLayout wheelContainer;
    private Dialog mDialog;

    public BasePickerView(Context context) {
        this.context = context;
    }

    protected void initViews() {
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        if (mPickerOptions.layoutRes != 0) {
            LayoutInflater.from(context).inflate(mPickerOptions.layoutRes, contentContainer);
        }
        wheelContainer = new LinearLayout(context);
        wheelContainer.setOrientation(LinearLayout.HORIZONTAL);
        wheelContainer.setGravity(Gravity.CENTER);
        contentContainer.addView(wheelContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mPickerOptions.customListener != null) {
            mPickerOptions.customListener.customLayout(contentContainer);
        }
    }

    protected NumberPicker addWheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextSize exists only from API 29. On older devices setContentTextSize
        // has no effect in this stub, while the library's own wheel views apply the size on every
        // version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(mPickerOptions.textSizeContent * context.getResources().getDisplayMetrics().density);
        }
        wheelContainer.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the strings as the picker's values min..min+values.length-1 and selects value. */
    protected static void setWheelValues(NumberPicker picker, int min, String[] values, int value) {
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(min + values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(Math.max(min, Math.min(min + values.length - 1, value)));
        picker.setWrapSelectorWheel(false);
    }

    /**
     * The library shows a non-dialog picker by adding it to the activity's decor view with a slide
     * animation. This stub always uses a Dialog and only places it at the bottom of the window.
     */
    private void createDialog() {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frame = new FrameLayout(context);
        int margin = mPickerOptions.isDialog
                ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        frame.addView(contentContainer, params);
        mDialog.setContentView(frame);
        mDialog.setCancelable(mPickerOptions.cancelable);
        mDialog.setCanceledOnTouchOutside(mPickerOptions.cancelable);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(mPickerOptions.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    public void show() {
        if (mDialog == null) {
            createDialog();
        }
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
