package com.zaltatro.android.app.eq;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The equalizer values the user chose, as AudioEffectPreferences keeps them: the ten band levels
 * ("eq_value", comma separated) and bass boost, virtualizer and volume balance (the custom BV
 * values, in that order); and the special effect modes of the player.
 */
public class EqUtils {

    /** The flat curve: every band at 0. */
    public static final int[] defaultValues = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** Bass boost 0, virtualizer 0, balance 50 (the middle). */
    private static final int[] DEFAULT_BV = {0, 0, 50};

    public static int[] getCurrentEqValues() {
        return parse(AudioEffectPreferences.getInstance().getEqValue(), defaultValues);
    }

    /** {bass boost, virtualizer, volume balance}. */
    public static int[] getCurrentBvValues() {
        return parse(AudioEffectPreferences.getInstance().getBvCustomValues(), DEFAULT_BV);
    }

    public static void saveBassBoost(Context context, int value) {
        saveBv(0, value);
    }

    public static void saveVirtualizer(Context context, int value) {
        saveBv(1, value);
    }

    public static void saveVolumeBalance(Context context, int value) {
        saveBv(2, value);
    }

    /** Switches the player to a special effect mode (-2 clear voice, -1 dynamic bass, 0 none). */
    public static void setEffectMode(int mode) {
        PlaybackServiceUtil.setEqEffectMode(mode);
    }

    /** Turns the special effects off: no effect mode and no headset effect. */
    public static void closeSpecialEffects() {
        PlaybackServiceUtil.setWYFEffectEnable(false);
        PlaybackServiceUtil.setEqEffectMode(0);
    }

    private static void saveBv(int index, int value) {
        int[] bv = getCurrentBvValues();
        bv[index] = value;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bv.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(bv[i]);
        }
        AudioEffectPreferences.getInstance().setBvCustomValues(text.toString());
    }

    /** The comma separated numbers, or a copy of the defaults when there are fewer or one is bad. */
    private static int[] parse(String text, int[] defaults) {
        int[] values = defaults.clone();
        if (TextUtils.isEmpty(text)) {
            return values;
        }
        String[] parts = text.split(",");
        if (parts.length < defaults.length) {
            return values;
        }
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return defaults.clone();
        }
        return values;
    }
}
