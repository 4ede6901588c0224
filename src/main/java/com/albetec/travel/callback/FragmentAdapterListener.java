package com.albetec.travel.callback;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 适配器回调：创建适配器、绑定数据类型、点击事件。
 */
public interface FragmentAdapterListener {

    /**
     * 根据页面类型创建不同适配器
     */
    BaseQuickAdapter createAdapter(int pageType);

    /**
     * 设置返回列表数据的类
     */
    Class getDataClass(int pageType);

    /**
     * 根据页码是否开启加载更多
     */
    boolean isLoadMoreEnabled(int pageType);

    /**
     * 列表item点击监听
     */
    void onItemClick(BaseQuickAdapter adapter, View view, int position, int pageType);

    /**
     * 列表item子视图点击监听
     */
    void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int pageType);
}
