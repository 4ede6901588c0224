package com.albetec.travel.callback;

import android.view.View;

/**
 * 脚部提供者：列表底部的额外视图。
 */
public interface FooterProvider {

    /**
     * 获取Footer
     */
    View getFooterView(int pageType);
}
