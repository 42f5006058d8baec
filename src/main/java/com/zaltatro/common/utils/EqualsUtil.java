package com.zaltatro.common.utils;

import java.util.Random;

/** Index helpers for lists. */
public final class EqualsUtil {
    private static final Random RANDOM = new Random();

    private EqualsUtil() {
    }

    /**
     * A random index in [0, count) other than excluded; 0 when count is 1 or less. An excluded
     * index outside the range excludes nothing.
     */
    public static int randomExcluding(int count, int excluded) {
        if (count <= 1) {
            return 0;
        }
        if (excluded < 0 || excluded >= count) {
            return RANDOM.nextInt(count);
        }
        int index = RANDOM.nextInt(count - 1);
        return index >= excluded ? index + 1 : index;
    }
}
