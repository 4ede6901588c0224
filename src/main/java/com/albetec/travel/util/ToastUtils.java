/*
 * Shows toasts through CustomToast. Every overload ends in showMessage(Context, String, int),
 * which ignores a null context, a finishing Activity and blank text, then rewrites certain
 * messages. Some become generic text, a token-failure message also signs the user out, and a
 * missing-token message opens a login dialog instead. showError maps exception types to fixed
 * messages through the same path.
 */
package com.albetec.travel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.view.CustomToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ToastUtils {

	public static void showMessage(Context context, int strResId) {
		ToastUtils.showMessage(context, strResId, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String content) {
		if (!TextUtils.isEmpty(content) && !"".equals(content.trim())) {
			ToastUtils.showMessage(context, content, Toast.LENGTH_SHORT);
		}
	}

	public static void show(Context context, String content) {
		showMessage(context, content);
	}

	public static void showMessage(Context context, int strResId, int duration) {
		if (null == context || (context != null && context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		String resStr = context.getString(strResId);
		ToastUtils.showMessage(context, resStr, duration);
	}

	public static void showMessage(Context context, String content, int duration) {
		if (null == context || (context != null && context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}

		if (!TextUtils.isEmpty(content) && !"".equals(content.trim())) {
			// Checked first, so any message over 50 characters or containing "#" or "Error" shows
			// the timeout text, e.g. "Error 500", and never reaches the branches below.
			if (content.length() > 50 || content.contains("#") || content.contains("Error")) {
				CustomToast.create(context, "服务器响应超时，请稍后重试", duration).show();
			} else {
				if("token没有通过校验".equals(content)){
					CustomToast.create(context, "登录信息过期", duration).show();

					// Clears the stored user, then sends a SELF_GUIDE_EXIT intent carrying
					// SignOut=true through BroadcastManager.
					ZHYApplication.setCurrentUser((User) null);

					Intent intent = new Intent();
					intent.putExtra("SignOut", true);
					intent.setAction("SELF_GUIDE_EXIT");
					BroadcastManager.getInstance(context).sendIntent(intent);
				}else if("请携带 token 令牌".equals(content)){
					// No toast in this case; only the login dialog appears.
					GuideHelper.showLoginDialog(context, "需要登录才能操作，是否前往登录？");
				}else if("No message available".equals(content)){
                    CustomToast.create(context, "出错啦，请稍后重试！", duration).show();

                } else {
					CustomToast.create(context, content, duration).show();
				}
			}

		}
	}

	/**
	 * A null context (e.g. a fragment's once it is detached) shows nothing, as in showMessage. A
	 * duration of 0 equals Toast.LENGTH_SHORT.
	 */
	public static void showError(final Context context, final Exception ex) {
		// The stack trace is printed even when the context is null and nothing is shown.
		ex.printStackTrace();
		if (null == context) {
			return;
		}
		Log.e("Toast展示异常", context.getPackageResourcePath());
		if (ex instanceof SocketTimeoutException) {
			showMessage(context, "连接超时,请稍后重试", 0);
		} else if (ex instanceof ConnectException) {
			showMessage(context, "连接远程服务器失败，请稍后重试", 0);
		} else {
			showMessage(context, "出现异常啦", 0);
		}
	}

}
