package com.zaltatro.common.player.syncplayer;

/** The party player's events, as PartyPlayManager.PartyStateListener declares them. */
public interface PartyStateListener extends PartyPlayManager.PartyStateListener {
}
