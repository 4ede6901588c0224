/*
 * Tracks one shared loading dialog through the static current field, with static helpers that open
 * and close it for a given Context. showLoading creates a new dialog only when none is showing.
 * Both the show and dismiss paths skip the work for a finishing Activity and catch exceptions by
 * printing them.
 */
package com.albetec.travel.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.util.ToastUtils;

/**
 * 加载中对话框
*/
public class LoadingDialog extends Dialog {
	/**
	 * The dialog most recently created by showLoading; a new one replaces it only after it stops
	 * showing.
	 */
	private static LoadingDialog current;
	private String message;
	private TextView messageView;
	private boolean cancelable;

	public LoadingDialog(Context context, boolean cancelable, String message){
		super(context);
		this.cancelable=cancelable;
		this.message=message;
		getContext().setTheme(android.R.style.Theme_InputMethod);
		setContentView(R.layout.layout_dialog_loading);
		if(!TextUtils.isEmpty(this.message)){
			messageView=(TextView) findViewById(R.id.show_message);
			messageView.setText(this.message);
		}
		Window window=getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		// Plain assignment replaces all other window flags with FLAG_DIM_BEHIND, and a dimAmount
		// of 0 leaves the background undimmed.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount=0.0f;
		window.setAttributes(lp);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resp=false;
		// When cancelable, back shows the message as a toast and consumes the key, so the dialog
		// stays open.
		if(keyCode==KeyEvent.KEYCODE_BACK && cancelable){
			ToastUtils.showMessage(this.getContext(), this.message);
			resp=true;
		}else
			resp=super.onKeyDown(keyCode, event);
		return resp;
	}
	
	public static void showLoading(Context context){
		showLoading(context, null, false);
	}
	
	public static void showLoading(Context context, String message){
		showLoading(context, message, false);
	}
	
	private static void showLoading(Context context, String message, boolean cancelable){
		try{
			// Any non-Activity context passes, while an Activity must not be finishing.
			if(context!=null && (!(context instanceof Activity) || !((Activity)context).isFinishing())){
				if(current==null || !current.isShowing()){
					current=new LoadingDialog(context, cancelable, message);
					current.show();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void dismissLoading(Context context){
		try{
			// Checks both the caller's context and the dialog's own context, so a dialog tied to a
			// finishing Activity is left alone.
			if((!(context instanceof Activity) || !((Activity)context).isFinishing()) && current!=null && current.isShowing()){
				Context dialogContext=current.getContext();
				if(dialogContext==null || !(dialogContext instanceof Activity) || !((Activity)dialogContext).isFinishing())
					current.dismiss();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show, dismiss and hideLoading are static aliases for showLoading and dismissLoading.
	 */
	public static void show(Context context){
		showLoading(context);
	}

	public static void dismiss(Context context){
		dismissLoading(context);
	}

	public static void hideLoading(Context context){
		dismissLoading(context);
	}

}
