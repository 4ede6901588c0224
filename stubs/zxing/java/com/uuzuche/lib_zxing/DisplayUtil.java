// Stand-in for android-zxingLibrary (com.uuzuche.lib_zxing.DisplayUtil), written from the app's callers.
package com.uuzuche.lib_zxing;

import android.content.Context;

/** Screen metrics kept by ZXingLibrary.initDisplayOpinion. */
public class DisplayUtil {

    public static int screenWidthPx;
    public static int screenhightPx;
    public static int screenWidthDip;
    public static int screenHightDip;
    public static int densityDPI;
    public static float density = 1;

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
