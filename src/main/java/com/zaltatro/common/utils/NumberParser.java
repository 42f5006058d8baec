/*
 * Conversion helpers that return a fallback instead of throwing: int and long parsing with a
 * default, reading a positive number from a Bundle whatever its stored width, testing one bit, and
 * finding which ascending threshold today's day has reached.
 */
package com.zaltatro.common.utils;

import android.os.Bundle;

public class NumberParser {

    /**
     * levelArray must be ascending. Returns the index of the last entry not above today's day, or
     * -1 for null, empty, or a day below the first entry; e.g. [1,10,20] with day 15 stops at 20
     * and steps back to index 1.
     */
    public static int indexOfLevel(int[] levelArray) {
        int day = DateUtils2.getCurrentDay();
        if (null == levelArray) {
            return -1;
        }
        int result = -1;
        int size = levelArray.length;
        if (size > 0) {
            int i = 0;
            for (i = 0; i < size; i++) {
                if (levelArray[i] > day) {
                    i--;
                    break;
                }
            }

            if (day < levelArray[0]) {
                return -1;
            } else if (day >= levelArray[size - 1]) {
                return size - 1;
            } else {
                return i;
            }
        }
        return result;
    }

    public static int parseInt(String src) {
        return parseIntOrDefault(src, 0);
    }

    /**
     * Integer.valueOf throws NumberFormatException for null, empty, spaced or out-of-range text,
     * so all of these give def.
     */
    public static int parseIntOrDefault(String src, int def) {
        try {
            return Integer.valueOf(src);
        } catch (NumberFormatException ignored) {
        }
        return def;
    }

    public static long parseLong(String src) {
        return parseLongOrDefault(src, 0);
    }

    public static long parseLongOrDefault(String src, long def) {
        try {
            return Long.valueOf(src);
        } catch (NumberFormatException ignored) {
        }
        return def;
    }

    /**
     * getLong yields 0 when the key holds an int, so getInt is tried next; an int 5 gives 0, then
     * 5. Zero or negative values return 0.
     */
    public static long getLongFromBundle(Bundle bundle, String key) {
        if (bundle != null && bundle.containsKey(key)) {
            long result = bundle.getLong(key);
            if (result > 0) {
                return result;
            }
            result = bundle.getInt(key);
            if (result > 0) {
                return result;
            }
        }
        return 0;
    }

    public static boolean isBitSet(int target,int index)
    {
        // Masks the bit and shifts it down to position 0; e.g. target 5, index 2: 5 & 4 is 4, and
        // 4 >> 2 is 1, so true.
        return ((target & (1 << index)) >> index) == 1;
    }

}
