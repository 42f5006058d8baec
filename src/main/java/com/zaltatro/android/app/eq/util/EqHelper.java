package com.zaltatro.android.app.eq.util;

import com.zaltatro.android.app.eq.EqController;
import com.zaltatro.common.prefs.AudioEffectPreferences;

/** Which sound effect is switched on, by the effect types of the EQ events. */
public final class EqHelper {

    public static final int TYPE_VIPER_EQ = 0;
    public static final int TYPE_ANY = 1;
    public static final int TYPE_CAR = 2;
    public static final int TYPE_NORMAL_EQ = 3;
    public static final int TYPE_AMBIENT = 4;

    private EqHelper() {
    }

    public static boolean isEqEnabled(int type) {
        AudioEffectPreferences prefs = AudioEffectPreferences.getInstance();
        switch (type) {
            case TYPE_VIPER_EQ:
                return prefs.isViperEqOpen();
            case TYPE_ANY:
                return prefs.isAnyEqOpen();
            case TYPE_CAR:
                return prefs.isViperCarOpen();
            case TYPE_NORMAL_EQ:
                return prefs.isNormalEqOpen();
            case TYPE_AMBIENT:
                return prefs.isViperAmbientSoundOpen();
            default:
                return false;
        }
    }

    /** Drops what the effect pages cached, as the main screen closes. */
    public static void release() {
        EqController.getInstance().release();
    }
}
