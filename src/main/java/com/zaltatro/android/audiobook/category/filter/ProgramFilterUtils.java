/*
 * Two static checks on a filter mode; each is true only for mode 1.
 */
package com.zaltatro.android.audiobook.category.filter;

public class ProgramFilterUtils {
    public static boolean isNormalMode(int mode) {
        return mode == 1;
    }

    public static boolean isCompactMode(int mode) {
        return mode == 1;
    }
}
