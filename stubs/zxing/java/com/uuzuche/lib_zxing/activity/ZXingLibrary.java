// Stand-in for android-zxingLibrary (com.uuzuche.lib_zxing.activity.ZXingLibrary), written from the app's callers.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    /** The library keeps the screen's metrics here for its scanner; nothing here scans, so nothing is kept. */
    public static void initDisplayOpinion(Context context) {
    }
}
