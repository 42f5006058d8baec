package com.zaltatro.fanxing.util;

import com.zaltatro.android.remix.R;

/**
 * The badge a live-room card shows after an official singer's name, by the singer's level.
 */
public class LevelUtil {

    /** No badge at all. */
    public static final int NO_ICON = -2;
    /** The generic singer badge, for a level without its own. */
    public static final int DEFAULT_ICON = -1;

    private static final int[] LEVEL_ICONS = {
            R.drawable.fx_singer_level_1,
            R.drawable.fx_singer_level_2,
            R.drawable.fx_singer_level_3,
            R.drawable.fx_singer_level_4,
            R.drawable.fx_singer_level_5,
    };

    /**
     * The level's badge drawable; DEFAULT_ICON for an official singer whose level has none, and
     * NO_ICON for anyone else.
     */
    public static int getLevelIcon(boolean officialSinger, int level) {
        if (!officialSinger) {
            return NO_ICON;
        }
        if (level < 1 || level > LEVEL_ICONS.length) {
            return DEFAULT_ICON;
        }
        return LEVEL_ICONS[level - 1];
    }
}
