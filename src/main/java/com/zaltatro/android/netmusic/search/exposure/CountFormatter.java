/*
 * Turns counts into short display strings: below ten thousand the plain digits, otherwise a value
 * rounded to one decimal with a 万 suffix (divided by 10^4) or a 亿 suffix (divided by 10^8). format
 * and formatPlayCount both delegate to formatCount. recolorText swaps one color's decimal text for
 * the current skin's headline color.
 */
package com.zaltatro.android.netmusic.search.exposure;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;

public class CountFormatter {

    public static String formatCount(long count) {
        // Negative counts are clamped to zero, so they display as "0".
        if (count < 0) {
            count = 0;
        }

        String result;
        if (count < 10000 && count >= 0) {
            result = String.valueOf(count);
        } else if (count < 100000000) {
            // Example: 123456 / 10000 = 12.3456, rounded to 12.3, giving "12.3万".
            result = String.valueOf(roundToOneDecimal((double) count / 10000)) + "万";
        } else {
            result = String.valueOf(roundToOneDecimal((double) count / 100000000)) + "亿";
        }

        return result;
    }

    public static String format(long count) {
        return formatCount(count);
    }

    public static String formatPlayCount(long count) {
        return formatCount(count);
    }

    private static double roundToOneDecimal(double value) {
        // Math.round rounds half up, so 2.25 becomes 22.5, then 23, then 2.3.
        return (double) Math.round(value * 10) / 10;
    }

    public static String recolorText(String originalText, int targetColor) {
        int newColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        if (newColor != targetColor) {
            // replaceAll reads the first argument as a regex; decimal digits and a leading minus
            // match themselves literally.
            return originalText.replaceAll(String.valueOf(targetColor), String.valueOf(newColor));
        }
        return originalText;
    }
}
