package com.zaltatro.dto.sing.player;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/** The sing service's answer to a login: the player's profile, and whether this was the account's first login (isFirst 1). */
public class SLogin {
    private PlayerBase playerBase;
    private int isFirst;

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    public boolean isFirst() {
        return isFirst == 1;
    }
}
