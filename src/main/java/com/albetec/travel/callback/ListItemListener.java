package com.albetec.travel.callback;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 列表项回调：把点击/子项点击事件暴露给页面处理。
 */
public interface ListItemListener {

    /**
     * Position is the item's index in the list.
     */
    String getItemTitle(int position);

    String getItemSubtitle(int position);

    String getItemImageUrl(int position);

    void onItemClick(BaseQuickAdapter adapter, View view, int position, int pageType);

    void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int pageType);

    /**
     * Request path, relative to the API base, of the list shown on the page.
     */
    String getRequestPath(int pageType);
}
