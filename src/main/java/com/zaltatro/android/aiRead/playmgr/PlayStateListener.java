package com.zaltatro.android.aiRead.playmgr;

import com.zaltatro.common.player.base.PlayerEventAdapter;

/**
 * The listener that the AI reading pages register on the common player: every player event
 * ignored until overridden.
 */
public class PlayStateListener extends PlayerEventAdapter {
}
