// Stand-in for Android-PickerView 4.0.x (com.bigkoo.pickerview.configure.PickerOptions), written from the app's callers.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.Gravity;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Settings collected by the builders and read by the picker views. The look-only settings
 * (line spacing, label placement, x offsets, divider colour) are kept but not drawn by the
 * stand-in's NumberPicker columns.
 */
public class PickerOptions {

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public boolean isDialog;
    public boolean cancelable = true;
    public int textGravity = Gravity.CENTER;
    public int textSizeContent = 18;
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public String[] labels = new String[]{"", "", "", "", "", ""};
    public Calendar startDate;
    public Calendar endDate;
    public float lineSpacingMultiplier = 1.6f;
    public int[] textXOffsets = new int[6];
    public boolean isCenterLabel = true;
    public int dividerColor = 0xFFd5d5d5;
}
