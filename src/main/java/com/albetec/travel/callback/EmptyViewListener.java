/*
 * Lets the host supply the list's empty view and update it as loading starts, data arrives, or
 * fails.
 */
package com.albetec.travel.callback;

import android.view.View;

/**
 * 空态视图回调：加载态/数据态/错误态控制。
 */
public interface EmptyViewListener {

    /**
     * 没有数据时显示的view
     */
    View getEmptyView(int pageType);

    void onLoadStart(View emptyView, int pageType);

    void onDataLoaded(View emptyView, int pageType);

    void onLoadError(View emptyView, int pageType);
}
