package com.zaltatro.ktv.android.kingpk.level;

/** What a King PK level shows. */
public final class LevelUtils {

    private LevelUtils() {
    }

    /** The stars that a level shows: one a level, none without a level (0 or less). */
    public static int getStarCount(int level) {
        return Math.max(level, 0);
    }
}
