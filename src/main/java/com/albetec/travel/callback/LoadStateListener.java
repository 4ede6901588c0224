/*
 * Lets the host show its own loading indicator around each request.
 */
package com.albetec.travel.callback;

/**
 * 加载状态回调：开始加载、加载结束。
 */
public interface LoadStateListener {

    void onLoadStart();

    void onLoadEnd();
}
