/*
 * Notifies a listener with the position of the newly selected item.
 */
package com.albetec.travel.callback;

/**
 * 选择监听：选中项变化时的回调。
 */
public interface SelectionListener {

    void onSelected(int selectedPosition);
}
