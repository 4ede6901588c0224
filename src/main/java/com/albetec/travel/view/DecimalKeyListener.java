package com.albetec.travel.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Digits and one decimal point with at most decimalPlaces digits after it; no sign is allowed.
 */
public class DecimalKeyListener extends DigitsKeyListener {

    private int decimalPlaces = 2;

    public DecimalKeyListener() {
        super(false, true);
    }

    // source:新输入的字符串
    // start:新输入的字符串起始下标，一般为0
    // end:新输入的字符串终点下标（不含），一般为source长度
    // dest:输入之前文本框内容
    // dstart:原内容中被替换部分的起始下标
    // dend:原内容中被替换部分的终点下标（不含）
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The parent filter strips disallowed characters first, and the checks below work on its
        // result.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0) {
            return source;
        }

        // A leading point becomes "0.", so ".5" is typed as "0.5".
        if (source.toString().equals(".") && dstart == 0) {
            return "0.";
        }

        // With the field holding only "0", anything but a point is rejected, which blocks numbers
        // like "05".
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }

        int dlen = dest.length();

        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // being here means, that a number has
                // been inserted after the dot
                // check if the amount of digits is right
                return (dlen-(i+1) + len > decimalPlaces) ?
                        "" :
                        new SpannableStringBuilder(source, start, end);
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // too many digits after the decimal point
                if ((dlen - dend) + (end - (i + 1)) > decimalPlaces) {
                    return "";
                }
                break;  // only one decimal was found
            }
        }

        // default: just behave like the super class
        return new SpannableStringBuilder(source, start, end);
    }

}
