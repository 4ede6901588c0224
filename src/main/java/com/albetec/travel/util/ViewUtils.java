/*
 * Screen-size and layout helpers plus search-result highlighting. highlightKeyword finds the first
 * case-insensitive match of the keyword and cuts the text to a window of at most 12 characters
 * around it. It colors the match #43CA79 and marks cut ends with "...". Text without a match gives
 * an empty builder.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.albetec.travel.R;

public class ViewUtils {


    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen=dm.heightPixels;
        return new Point(w_screen, h_screen);
    }

    public static int getHalfContentWidth(Context context) {
        int width = getScreenSize(context).x;
        float imgItemPadding = context.getResources().getDimension(R.dimen.dp_45);
        // Half of the screen width minus the dp_45 dimension, truncated: 1080 px wide with 135 px
        // padding gives 472.
        return (int) ((width - imgItemPadding) / 2);
    }

    public static int getColumnWidth(Context context, float imgItemPadding, int columnNumber) {
        int width = getScreenSize(context).x;

        // Float division: with a positive remaining width, a columnNumber of 0 yields infinity,
        // which the int cast turns into Integer.MAX_VALUE.
        return (int) ((width - imgItemPadding) / columnNumber);
    }

    public static int makeMeasureSpec(int length) {
        int param;
        // WRAP_CONTENT becomes an UNSPECIFIED spec; any other value, such as 300, becomes EXACTLY
        // 300, since getSize keeps the low 30 bits and a non-negative length below 2^30 passes
        // unchanged.
        if (length == ViewGroup.LayoutParams.WRAP_CONTENT) {
            param = View.MeasureSpec.UNSPECIFIED;
        } else {
            param = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), param);
    }
    public static SpannableStringBuilder highlightKeyword(String keyword,String originalText){
        SpannableStringBuilder style=new SpannableStringBuilder();
        style=buildHighlightText(keyword,originalText);
        return style;
    }
    private static SpannableStringBuilder buildHighlightText(String keyword, String originalText){
        SpannableStringBuilder highLightedText=new SpannableStringBuilder();
        String key=keyword.toLowerCase();
        // Matching uses lowercase copies, but the indexes found are applied to originalText, so
        // they line up only while lowercasing keeps the length.
        String value=originalText.toLowerCase();
        //是否包含关键字
        if(value.contains(key)){
            SpannableStringBuilder temp=new SpannableStringBuilder();
            int originalTextLength=originalText.length();
            int indexOfKey=value.indexOf(key);
            String fragment=originalText.substring(indexOfKey);
            int fragmentLenght=0;
            if(fragment!=null){
                fragmentLenght=fragment.length();
            }

            // Text of 12 characters or fewer is shown whole, with the match colored.
            if(originalTextLength<=12){
                //只显示title
                temp=new SpannableStringBuilder(originalText);
                temp.setSpan(new ForegroundColorSpan(Color.parseColor("#43CA79")), indexOfKey, indexOfKey + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                highLightedText.append(temp);
            }else if(indexOfKey+keyword.length()<12){
                //显示前十二个字符，后边加省略号
                String fragLargeBegin=originalText.substring(0,12);
                temp=new SpannableStringBuilder(fragLargeBegin);
                temp.setSpan(new ForegroundColorSpan(Color.parseColor("#43CA79")), indexOfKey, indexOfKey + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                temp.append("...");
                highLightedText.append(temp);
            }else if(fragmentLenght<12){
                //取末尾十二个,前面加省略号
                String fragLargeEnd=originalText.substring(originalTextLength-12,originalTextLength);
                int fragIndexOfKey=value.substring(originalTextLength-12,originalTextLength).indexOf(key);
                SpannableStringBuilder beginPoint=new SpannableStringBuilder("...");
                temp=new SpannableStringBuilder(fragLargeEnd);
                temp.setSpan(new ForegroundColorSpan(Color.parseColor("#43CA79")), fragIndexOfKey, fragIndexOfKey + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                beginPoint.append(temp);
                highLightedText.append(beginPoint);
            }else{
                // Otherwise the window runs 12 characters, from 5 before the key's start (or from
                // the text's start when the key is nearer to it). For example, a key at 10 shows
                // characters 5..16, with the key at window index 5.
                int windowStart=Math.max(indexOfKey-5,0);
                // This branch is reached only when the match starts at least 12 characters before
                // the end, so windowStart + 12 never passes the text's length.
                String fragLarge=originalText.substring(windowStart,windowStart+12);
                int fragIndexOfKey=indexOfKey-windowStart;
                SpannableStringBuilder beginPoint=new SpannableStringBuilder("...");
                temp=new SpannableStringBuilder(fragLarge);
                // The span runs to the window's end whenever the key reaches index 11 or beyond,
                // e.g. a 9-character key at index 5 is cut at 12 instead of 14.
                temp.setSpan(new ForegroundColorSpan(Color.parseColor("#43CA79")), fragIndexOfKey,fragLarge.length()<=(keyword.length()+fragIndexOfKey+1)? fragLarge.length():keyword.length()+fragIndexOfKey, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                beginPoint.append(temp);
                beginPoint.append("...");
                highLightedText.append(beginPoint);
            }

        }
        // Empty when the keyword isn't found.
        return highLightedText;
    }
}
