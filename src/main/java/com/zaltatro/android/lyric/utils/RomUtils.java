package com.zaltatro.android.lyric.utils;

import android.os.Build;

/**
 * Which vendor system (ROM) the phone runs, as far as floating windows (the desktop lyric) are
 * concerned: these systems keep their own switch for floating windows, which the app can't
 * always read.
 */
public class RomUtils {

    /*
     * The numbers are the ones the lyric-tips factory (LyricTipsDialogFactoryBase) picks its guide
     * by: 7-11 MIUI, 14 EMUI, 16 vivo, 18-19 OPPO, 20 Meizu; the first of each group stands for
     * the vendor here. The factory also knows 1-5, 12, 13 and 15, which this check does not tell
     * apart from the rest: those systems get 0 and the general guide.
     */
    public static final int ROM_OTHER = 0;
    public static final int ROM_MIUI = 7;
    public static final int ROM_EMUI = 14;
    public static final int ROM_VIVO = 16;
    public static final int ROM_OPPO = 18;
    public static final int ROM_MEIZU = 20;

    public static int getRomType() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("xiaomi")) {
            return ROM_MIUI;
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            return ROM_EMUI;
        } else if (maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")) {
            return ROM_OPPO;
        } else if (maker.contains("vivo")) {
            return ROM_VIVO;
        } else if (maker.contains("meizu")) {
            return ROM_MEIZU;
        }
        return ROM_OTHER;
    }

    /** A system with its own floating-window switch. */
    public static boolean isSpecialRom() {
        return getRomType() != ROM_OTHER;
    }

    /**
     * Before Android 6 the floating-window switch of these systems can't be asked through the
     * platform, so a granted permission may still be off.
     */
    public static boolean isFloatPermissionLimited() {
        return isSpecialRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** vivo keeps a floating-window switch of its own that the platform request doesn't reach: the user is guided to it. */
    public static boolean needCheckVivoPermission() {
        return getRomType() == ROM_VIVO;
    }

    /** From Android 6 on the floating-window permission is the platform's own, asked for through the overlay request. */
    public static boolean isInOurFloatWindowPermissionRange() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
