package com.zaltatro.common.player.base;

/** A plug-in that a player manager hands its player events to. */
public interface PlayerPlugin extends PlayStateListener {
}
