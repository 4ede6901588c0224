// Stand-in for RongCloud IMKit 2.x PermissionCheckUtil.
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;

public class PermissionCheckUtil {

    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Names the permissions that grantResults shows as refused, by their system labels. */
    public static String getNotGrantedPermissionMsg(Context context, String[] permissions, int[] grantResults) {
        PackageManager packageManager = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String name = permissions[i];
                try {
                    name = String.valueOf(packageManager.getPermissionInfo(permissions[i], 0).loadLabel(packageManager));
                } catch (PackageManager.NameNotFoundException e) {
                    // keep the permission's own name
                }
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return context.getString(R.string.rc_permission_grant_needed, TextUtils.join("、", names));
    }
}
