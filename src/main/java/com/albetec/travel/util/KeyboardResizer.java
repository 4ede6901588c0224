/*
 * Keeps the activity's root content view as tall as the window's visible area. A global-layout
 * listener measures the visible frame on each layout pass. When that height changes, it is written
 * into the view's frame layout params and a new layout is requested.
 */
package com.albetec.travel.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 布局变化时按窗口可见区域高度调整activity内容视图的高度
 *
 */
public class KeyboardResizer {

    private View contentView;
    private int prevVisibleHeight;
    private FrameLayout.LayoutParams frameParams;

    public static void assist(Activity activity){
        new KeyboardResizer(activity);
    }

    private KeyboardResizer(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeContent();
            }
        });
        frameParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void possiblyResizeContent() {
        int usableHeight = computeUsableHeight();
        if (usableHeight != prevVisibleHeight) {
            int totalHeight = contentView.getRootView().getHeight();
            int heightDifference = totalHeight - usableHeight;
            // This simplifies to usableHeight: with a root of 1920 and 1100 visible, the
            // difference is 820, so the height becomes 1100.
            frameParams.height = totalHeight - heightDifference;
            contentView.requestLayout();
            // prevVisibleHeight starts at 0, so the first layout pass always applies a height.
            prevVisibleHeight = usableHeight;
        }
    }

    private int computeUsableHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Before Lollipop the visible frame's height is used; from Lollipop on, its bottom edge is
        // used.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? rect.bottom - rect.top : rect.bottom;
    }
}
