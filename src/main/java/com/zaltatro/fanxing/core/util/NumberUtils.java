/*
 * Lenient number parsing that returns defaults instead of throwing, a bounded random integer, and
 * compact display of large counts.
 */
package com.zaltatro.fanxing.core.util;

import java.util.Random;

public class NumberUtils {
    private static final Random RANDOM = new Random();

    /**
     * Falls back to parsing a double and truncating, so "3.7" gives 3; null or unparsable text
     * gives 0.
     */
    public static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(str);
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    public static long parseLongSafe(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Result lies from the lower bound inclusive to the upper bound exclusive, in either argument
     * order; equal bounds make nextInt(0) throw.
     */
    public static int randomInt(int first, int second) {
        int abs = Math.abs(second - first);
        return (first > second ? second : first) + RANDOM.nextInt(abs);
    }

    // Counts of 10000 and more are shown in units of "w" (ten thousand) with one decimal
    public static String formatCount(long count) {
        String str;
        if (count < 0) {
            str = "0";
        } else if (count < 10000) {
            str = "" + count;
        } else if (count < 99990000) {
            // Example: 123456 divided by 1000 rounds to 123, then divided by 10 gives "12.3w";
            // 10000 gives "1.0w".
            str = (Math.round(count / 1000.0d) / 10.0d) + "w";
        } else {
            str = "9999w+";
        }
        return str;
    }
}
