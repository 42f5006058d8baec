package com.zaltatro.dto.sing.main;

import com.zaltatro.dto.sing.kingpk.KingPkLevelConfig;

/** A user's King PK level (0 when the user has none) and how that level is drawn. */
public class KingPkMedal {
    private long userId;
    private int level;
    private KingPkLevelConfig levelInfo;

    public long getUserId() {
        return userId;
    }

    public int getLevel() {
        return level;
    }

    public KingPkLevelConfig getLevelInfo() {
        return levelInfo;
    }
}
