package com.zaltatro.android.app.player.sv;

import android.graphics.Color;

import com.zaltatro.common.prefs.AudioEffectPreferences;

/**
 * The colours the player page tints its small controls with (the lyric's seek button and the
 * like): they follow the lyric's front colour the user picked, white while none is picked.
 */
public class PlayerThemeColors {

    /** The tint of the controls drawn over the lyric. */
    public static int getFilterColor() {
        int color = AudioEffectPreferences.getInstance().getLyticFrontColor();
        return color == 0 ? Color.WHITE : color;
    }

    public static int getColor() {
        return getFilterColor();
    }
}
