package com.zaltatro.dto.sing.kingpk;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/** One friend of the King PK friends list: the player, their online and praise state, and their level. */
public class KingPkRankDetail {
    private PlayerBase playerBase;
    private KingPkUserStatus userStatus;
    private KingPkLevelConfig levelInfo;

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    public KingPkUserStatus getUserStatus() {
        return userStatus;
    }

    public KingPkLevelConfig getLevelInfo() {
        return levelInfo;
    }
}
