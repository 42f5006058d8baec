package com.zaltatro.common.menu;

import com.zaltatro.framework.service.PlayerEngine;

/**
 * The menu source of a player that plays elsewhere (the cross-platform player keeps one for
 * itself). Nothing of it beyond the player it belongs to is used yet.
 */
public class PopupMenuFactory {
    private final PlayerEngine player;

    public PopupMenuFactory(PlayerEngine player) {
        this.player = player;
    }
}
