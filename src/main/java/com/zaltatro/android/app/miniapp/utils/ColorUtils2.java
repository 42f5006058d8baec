package com.zaltatro.android.app.miniapp.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colours that mini apps give as text ("#rrggbb", "#aarrggbb" or a colour name).
 */
public class ColorUtils2 {

    /** The colour the text names; black when it names none. */
    public static int parseColor(String color) {
        return parseColor(color, Color.BLACK);
    }

    /** The colour the text names; the given default when it is empty or names none. */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static int getColorOrDefault(String color, int defaultColor) {
        return parseColor(color, defaultColor);
    }
}
