/*
 * Builds a Toast around an inflated custom layout that shows the given text; callers get one from
 * the static create factory and then call show.
 */
package com.albetec.travel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.travel.R;

public class CustomToast {
	
	private Toast toast;
	
	private CustomToast(Context context, CharSequence text, int duration){
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.toast_custom, null);
		TextView textView=(TextView) view.findViewById(R.id.toast_view);
		textView.setText(text);
		toast=new Toast(context);
		toast.setDuration(duration);
		toast.setView(view);
		FrameLayout layout=(FrameLayout) view.findViewById(R.id.frame_toast);
		// mutate gives this view its own drawable state, so the alpha of 90 out of 255 does not
		// change other views that share the background.
		layout.getBackground().mutate();
		layout.getBackground().setAlpha(90);
	}
	
	public static CustomToast create(Context context, CharSequence text, int duration){
		return new CustomToast(context, text, duration);
	}
	
	public void show(){
		if(toast!=null)
			toast.show();
	}

}
