package com.zaltatro.common.utils;

/**
 * Whether the app runs in child mode, where the player opens the child player page. Child mode
 * is on only while the child skin is applied; nothing in this version applies it, so the mode
 * stays off.
 */
public class ChildModeUtils {

    private static volatile boolean childMode;

    public static boolean isChildMode() {
        return childMode;
    }

    public static boolean isChildModeOn() {
        return isChildMode();
    }

    public static boolean isChildModeEnabled() {
        return isChildMode();
    }

    public static boolean isActive() {
        return isChildMode();
    }
}
