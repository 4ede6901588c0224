/*
 * Turns nullable numbers and status codes into display strings, works out an age in whole years
 * from a birth date, and inflates the empty-state view. Every method is static and stateless.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.albetec.travel.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 用于对数据格式化
 *
 */

public class FormatUtils {
    public static String integerToString(Integer data) {
        // Null becomes "0".
        data = (data == null) ? 0 : data;
        return data + "";
    }

    public static String getPurchaseStatus(Integer data){
        // Only exactly 1 reads as purchased; null or any other value reads as not purchased.
        if(data != null && data == 1){
            return "已购买";
        }else{
            return "未购买";
        }
    }

    public static String getUpdateStatus(Integer data){
        if(data != null && data == 1){
            return "已更新";
        }else{
            return "未更新";
        }
    }

    public static double doubleOrZero(Double data){
        return (data == null) ? 0:data;
    }

    public static String getSexText(Integer data){
        // Null and 0 both map to male; every other value maps to female.
        if(data == null || data == 0){
            return "男";
        }else{
            return "女";
        }
    }

    public static String getAge(Date birthDate){
        // Stays "0" for a future birth date or when any exception is thrown.
        String age = "0";
        try {
            //算年龄
            Calendar now = Calendar.getInstance(); //当前时间
            now.setTime(new Date());
            //获取生日的日期
            Calendar birthday = Calendar.getInstance();
            birthday.setTime(birthDate);
            if (birthday.after(now)) {//生日晚于当前时间
                age = "0";
            } else {
                // For example, with a birthday on the 15th of the current month and today the
                // 10th, the year difference is reduced by one.
                int b = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                // The year difference less one while this year's birthday (month, then day of
                // month) is still to come.
                if (now.get(Calendar.MONTH) < birthday.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                        && now.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH)) {
                    b--;
                }
                age = b + "";
            }
        }catch (Exception ex){

        }
        return age;
    }

    /**
     * 空视图
     */
    public static View createEmptyView(Context context){
        // 获取LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent the root's layout attributes are not applied, so the container that
        // adds the view supplies the params.
        return inflater.inflate(R.layout.view_empty,null);
    }
}
