/*
 * Static helpers for checking connectivity, validating phone numbers and names, formatting dates
 * and building relative "time ago" labels. No state is kept, and formatTimeAgo hands times a day
 * or more old to formatDate.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 *
 */
public class CommonUtils {

	/**
	 * A null context counts as connected. Otherwise the result is true only when there is an
	 * active network that reports isConnected and whose state is CONNECTED.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null)
			return true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 根据原始类型和类型参数创建ParameterizedType
	 */
	static ParameterizedType newParameterizedType(final Class rawType,
	                                              final Type... typeArguments) {
		// The ParameterizedType has no owner type, and the varargs array is returned as given
		// rather than copied.
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return rawType;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

	/**
	 * 格式化“yyyy-MM-dd HH:mm:ss”
	 */
	public static String formatDateTime(Date date) {
		// Unlike formatDate, nothing here catches exceptions.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 格式化Date
	 */
	public static String formatDate(Date date, String pattern) {
		// Stays empty when the pattern is invalid or formatting throws.
		String str = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			str = sdf.format(date);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 判断输入的手机号码是否合法
	 */
	public static boolean isPhoneNumber(String phoneNums) {
		// Eleven digits in all: a three-digit prefix from the listed ranges plus eight more.
		// "13812345678" matches, while "15412345678" fails because 15 may not be followed by 4.
		String regex = "^((13[0-9])|(147)|(15[^4])|(16[0-9])|(17[0-8])|(18[0-9])|(19[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phoneNums);
		return m.matches();
	}

	/**
	 * 判断输入是否为字母或数字或汉字
	 */
	public static boolean isValidName(String name){
		// One or more ideographs in U+4E00–U+9FA5, Latin letters, digits or underscores, so an
		// empty string fails.
		String regex="^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(name);
		return m.matches();
	}
	
	/**
	 * 获取网络类型
	 */
	public static int getNetworkType(Context context){
		// -1 means no active network or a type other than mobile or Wi-Fi. 1 means Wi-Fi, 2 means
		// mobile, and 3 means mobile whose extra info equals "cmnet", ignoring case.
		int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
        	if("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())){
        		netType=3;
        	}else{
        		netType=2;	
        	}
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
	}

	/**
	 * 判断字符串是否为有效字符串（始终返回true）
	 */
	public static boolean isValidString(String str){
		// True for every input, null included.
		return true;
	}

	/**
	 * 判断一个日期是否为今天
	 */
	public static boolean isToday(Date date){
		boolean b=false;
		try {
			Date nowDate = new Date();
			// Comparing yyyyMMdd strings in the default time zone ignores the time of day, and any
			// exception leaves the result false.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			String nowString=sdf.format(nowDate);
			String dateString=sdf.format(date);
			if(dateString.equals(nowString)){
				b=true;
			}
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * 格式化时间为多久前
	 * @param dateFormat 时间格式
	 */
	public static String formatTimeAgo(Date date,String dateFormat){
		String str="";
		if(date==null){
			return str;
		}
		if(TextUtils.isEmpty(dateFormat))dateFormat="yyyy-MM-dd HH:mm";
		try {
			Calendar calendar=Calendar.getInstance();
            long nowTime=calendar.getTime().getTime();
			calendar.setTime(date);
			long beforeTime=calendar.getTimeInMillis();

			// The long division runs before widening to double, so partial seconds are dropped. A
			// future time gives a negative difference and falls into the "刚刚" branch.
			double diffSeconds=(nowTime-beforeTime)/1000;
			double diffMinutes=diffSeconds/60;
			double diffHours=diffMinutes/60;

			// For example, 150 s ago is 2.5 minutes and shows "2分钟前", and 5400 s is 1.5 hours and
			// shows "1小时前". A day or more uses the absolute format.
			if(diffMinutes<1){
				str="刚刚";
			}else if(diffMinutes<60){
				str=(Double.valueOf(diffMinutes).intValue())+"分钟前";
			}else if(diffMinutes<60*24){
				str=(Double.valueOf(diffHours).intValue())+"小时前";
			}else{
				str=formatDate(date,dateFormat);
			}
		} catch (Exception e) {
		}
		return str;
	}

}
