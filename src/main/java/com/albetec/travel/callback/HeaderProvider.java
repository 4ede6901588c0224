package com.albetec.travel.callback;

import android.view.View;

/**
 * 头部提供者：列表/页面的头部视图注入点。
 */
public interface HeaderProvider {

    /**
     * 获取Header
     */
    View getHeaderView(int pageType);
}
