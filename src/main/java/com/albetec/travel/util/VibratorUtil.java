/*
 * Starts a vibration pattern and keeps the Vibrator so a later call can cancel it.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	private static Vibrator vibrator;
	
	public static void vibrate(Context context,long[] pattern,int repeat){
		vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}
	
	public static void cancelVibrate(){
		// Does nothing until vibrate has run once.
		if(vibrator!=null)vibrator.cancel();
	}
}
