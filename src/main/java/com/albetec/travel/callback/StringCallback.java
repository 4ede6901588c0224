/*
 * Single-method callback that hands back one string result to its caller.
 */
package com.albetec.travel.callback;

public interface StringCallback {

    void onResult(String result);
}
