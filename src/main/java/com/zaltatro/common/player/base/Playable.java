package com.zaltatro.common.player.base;

/**
 * An item that a player manager's queue plays (KGMusicWrapper for songs).
 */
public interface Playable {
}
