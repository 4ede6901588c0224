package com.albetec.travel.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Check of an 18-digit resident identity card number (GB 11643-1999): 17 digits, of which digits
 * 7 to 14 are the birth date, then a check character 0-9 or X.
 */
public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * The caller shows its own error view, so nothing is shown here; the context is not used.
     * A lower-case x is accepted as the check character.
     */
    public static boolean isValid(String idNumber, Context context) {
        if (idNumber == null) {
            return false;
        }
        // Upper-casing lets a lower-case x match the X in the pattern and in CHECK_CODES.
        String number = idNumber.trim().toUpperCase(Locale.US);
        if (!number.matches("^\\d{17}[\\dX]$")) {
            return false;
        }
        // Characters 7 to 14, e.g. "19900101".
        if (!isValidBirthDate(number.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, modulo 11, picks the expected check character.
        // A remainder of 2 requires "X".
        return CHECK_CODES[sum % 11] == number.charAt(17);
    }

    /**
     * A real calendar date (so 19900230 fails) from 1900 up to today.
     */
    private static boolean isValidBirthDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Not lenient, so 19900230 is rejected instead of rolling over into March.
        format.setLenient(false);
        try {
            Date birthDate = format.parse(date);
            // A birth date of today is accepted; any later date is not.
            return Integer.parseInt(date.substring(0, 4)) >= 1900 && !birthDate.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
