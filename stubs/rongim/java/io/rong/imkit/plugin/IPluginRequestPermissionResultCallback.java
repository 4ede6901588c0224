// Stand-in for RongCloud IMKit 2.x IPluginRequestPermissionResultCallback.
package io.rong.imkit.plugin;

import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginRequestPermissionResultCallback {
    /** The result of RongExtension.requestPermissionForPluginResult, with the plugin's own request code. */
    boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults);
}
