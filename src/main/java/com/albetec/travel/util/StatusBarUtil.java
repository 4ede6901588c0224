package com.albetec.travel.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Makes the status bar transparent so the screen content is drawn under it. Screens then pad
 * their top bar by getStatusBarHeight.
 */
public class StatusBarUtil {

    /**
     * Returns the height the content has to be padded by: the status bar height from API 19 on,
     * where the bar is see-through, and 0 before.
     */
    public static int initStatusBar(Activity activity) {
        // Before KitKat the status bar cannot be made see-through, so content stays below it and
        // needs no padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the window draws the bar background itself in a transparent colour
            // instead of the translucent flag's tint. LAYOUT_FULLSCREEN lets the content extend
            // under the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looked up by name in the platform's resources; when the device has no such dimen the id
        // is 0 and no padding is applied.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
