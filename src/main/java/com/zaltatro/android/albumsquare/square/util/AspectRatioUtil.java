/*
 * Checks width-to-height ratios against 3:4, 4:3 and 16:9 by comparing two-decimal strings, and
 * against 1:1 by exact equality.
 */
package com.zaltatro.android.albumsquare.square.util;

import java.text.DecimalFormat;

public class AspectRatioUtil {

    /**
     * 3:4 比例校验
     */
    public static boolean isThreeFourRatio(float rawRatio) {

        // Both sides use the same DecimalFormat, so locale and rounding affect them alike; 0.746
        // rounds to 0.75 and matches, 0.744 does not.
        DecimalFormat scaleFormat = new DecimalFormat("0.00");
        String rawRatioStr = scaleFormat.format(rawRatio);
        String expect = scaleFormat.format(0.750f);

        if (rawRatioStr.equals(expect)) {
            return true;
        }
        return false;
    }


    /**
     * 4:3 比例校验
     */
    public static boolean isFourThreeRatio(float rawRatio) {

        DecimalFormat scaleFormat = new DecimalFormat("0.00");
        String rawRatioStr = scaleFormat.format(rawRatio);
        String expect = scaleFormat.format(1.3333334f);

        if (rawRatioStr.equals(expect)) {
            return true;
        }
        return false;
    }


    /**
     * 16:9 比例校验
     */
    public static boolean isSixteenNineRatio(float rawRatio) {

        DecimalFormat scaleFormat = new DecimalFormat("0.00");
        String rawRatioStr = scaleFormat.format(rawRatio);
        // Expected string is 1.78: 1.776 matches, 1.786 does not.
        String expect = scaleFormat.format(1.7777778f);

        if (rawRatioStr.equals(expect)) {
            return true;
        }
        return false;
    }


    /**
     * 两数相除
     *
     * @param numerator   分子
     * @param denominator 分母
     */
    public static float divide(float numerator, float denominator) {

        // Float division never throws: a zero denominator gives infinity, or NaN when the
        // numerator is also 0.
        return numerator / denominator;

    }


    /**
     * 1:1 比例校验
     *
     * @param rawRatio 宽与高之比
     */
    public static boolean isSquareRatio(float rawRatio) {

        // Exact comparison without rounding, so 0.999 returns false.
        if (rawRatio == 1) {
            return true;
        }

        return false;
    }

}
