/*
 * Converts dp and sp sizes to whole pixels using the context's display metrics; dp2px only
 * forwards its int to dipToPx.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static int dipToPx(Context context, float dpValue) {
        // The cast truncates: 1.5 dp at density 2.625 is 3.9375 px, returned as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, int dpValue) {
        return dipToPx(context, dpValue);
    }

    public static int spToPx(Context context, float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }
}
