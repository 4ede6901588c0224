/*
 * Lets the host replace the list's default vertical layout manager and add an item decoration.
 */
package com.albetec.travel.callback;

import android.support.v7.widget.RecyclerView;

/**
 * 布局提供者：为列表提供布局管理器和分割线。
 */
public interface LayoutProvider {

    RecyclerView.LayoutManager getLayoutManager(int pageType);

    RecyclerView.ItemDecoration getItemDecoration(int pageType);
}
