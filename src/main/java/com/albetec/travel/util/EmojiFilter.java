package com.albetec.travel.util;

import android.text.Editable;

import java.util.regex.Pattern;

/**
 * Input checks for text fields: emoji are refused everywhere, invitation codes take letters and
 * digits only.
 */
public class EmojiFilter {

    /**
     * The * allows zero characters, so an empty string passes isAllowedText; null fails before the
     * pattern is tried.
     */
    private static final Pattern ALLOWED_TEXT = Pattern.compile("^[a-zA-Z0-9]*$");

    /**
     * True when the text holds a character outside what a text field takes: anything outside the
     * Basic Multilingual Plane (most emoji), symbols and dingbats such as ☀ or ✂, and a lone half
     * of a surrogate pair, which is what is left when the last char of an emoji is deleted.
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // The loop steps by code point, not by char, so a surrogate pair is tested once as a
        // whole. An unpaired surrogate comes back from codePointAt as itself and is caught by its
        // own range.
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmojiCharacter(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Removes each emoji from the part of the text that an edit has just put in, [start, start +
     * count) as onTextChanged reports it, and keeps the rest of the text.
     */
    public static void removeEmoji(Editable editable, int start, int count) {
        String text = editable.toString();
        // The loop walks backwards so that a deletion does not shift the indexes still to be
        // visited. The end is clamped in case the text is now shorter than start + count.
        for (int i = Math.min(start + count, text.length()); i > start; ) {
            // n is 2 for a complete surrogate pair and 1 otherwise, so exactly one code point is
            // checked and removed at a time.
            int n = Character.charCount(text.codePointBefore(i));
            if (containsEmoji(text.substring(i - n, i))) {
                editable.delete(i - n, i);
            }
            i -= n;
        }
    }

    public static boolean isAllowedText(String source) {
        return source != null && ALLOWED_TEXT.matcher(source).matches();
    }

    private static boolean isEmojiCharacter(int codePoint) {
        // Every supplementary character counts, emoji or not. For example, CJK ideographs above
        // U+FFFF are refused as well.
        return codePoint > 0xFFFF
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)   // lone surrogate
                || (codePoint >= 0x2190 && codePoint <= 0x21FF)   // arrows
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)   // technical symbols
                || (codePoint >= 0x2460 && codePoint <= 0x27BF)   // enclosed, shapes, symbols, dingbats
                || (codePoint >= 0x2900 && codePoint <= 0x297F)   // supplemental arrows
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)   // misc symbols and arrows
                || codePoint == 0x203C || codePoint == 0x2049
                || codePoint == 0x3030 || codePoint == 0x303D
                || codePoint == 0x3297 || codePoint == 0x3299
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)   // variation selectors
                || codePoint == 0x200D;                           // zero width joiner
    }
}
