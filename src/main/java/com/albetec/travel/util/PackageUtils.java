/*
 * Reads the running app's version name from the package manager, looked up by the app's own
 * package name.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取包信息的工具类
 */
public class PackageUtils {

    //获取版本号
    public static String getVersionName(Context context) {
        // Any exception is swallowed, leaving this empty string as the result.
        String vName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0表示不带额外标志
            PackageInfo packInfo = null;
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            vName = packInfo.versionName;
        } catch (Exception e) {
        }
        return vName;
    }
}
