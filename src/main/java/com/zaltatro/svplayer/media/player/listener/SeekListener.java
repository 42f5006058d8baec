package com.zaltatro.svplayer.media.player.listener;

/**
 * A player event listener that the players hand on to their event handlers.
 */
public interface SeekListener {
}
