package com.zaltatro.android.sharelyric;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * Measures lyric text for the share pages and wraps it into the rows the pages lay out.
 */
public class LyricTextMeasurer {

    /** Width of the text in the paint's current size and typeface; 0 for no text or no paint. */
    public static float measureText(String text, Paint paint) {
        if (TextUtils.isEmpty(text) || paint == null) {
            return 0f;
        }
        return paint.measureText(text);
    }

    public static float measureWidth(String text, Paint paint) {
        return measureText(text, paint);
    }

    /**
     * Cuts the text where it stops fitting the width: {text} when it fits whole, else {the part that
     * fits, the rest}. The rest is cut again by the caller, row by row. At least one character goes
     * on each row, so a width narrower than one character still moves on.
     */
    public static String[] splitLine(String text, float width, Paint paint) {
        if (text == null) {
            return null;
        }
        if (paint == null || width <= 0 || paint.measureText(text) <= width) {
            return new String[] {text};
        }
        int count = paint.breakText(text, true, width, null);
        if (count <= 0) {
            count = 1;
        }
        if (count >= text.length()) {
            return new String[] {text};
        }
        return new String[] {text.substring(0, count), text.substring(count)};
    }

    /** Adds one laid-out row at the bottom of the lyric container. */
    public static void addLine(ViewGroup container, View line) {
        if (container != null && line != null) {
            container.addView(line);
        }
    }
}
