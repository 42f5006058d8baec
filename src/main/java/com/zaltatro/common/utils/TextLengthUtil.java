package com.zaltatro.common.utils;

import android.graphics.Paint;

/** Measures how much of a text fits a width given in full-width (CJK) characters. */
public final class TextLengthUtil {
    /** The character whose width is the unit of the width asked for. */
    private static final String FULL_WIDTH_CHAR = "\u4e2d";

    private TextLengthUtil() {
    }

    /**
     * How many leading characters of the text fit, drawn with the paint, in the width of
     * fullWidthChars full-width characters: that many for Chinese text, more for narrower Latin
     * letters. The whole length when all fit; 0 for no text or no width.
     */
    public static int getFitCount(Paint paint, String text, int fullWidthChars) {
        if (text == null || text.isEmpty() || fullWidthChars <= 0) {
            return 0;
        }
        if (paint == null) {
            return Math.min(text.length(), fullWidthChars);
        }
        float maxWidth = paint.measureText(FULL_WIDTH_CHAR) * fullWidthChars;
        return paint.breakText(text, true, maxWidth, null);
    }
}
