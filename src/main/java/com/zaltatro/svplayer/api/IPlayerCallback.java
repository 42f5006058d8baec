package com.zaltatro.svplayer.api;

/**
 * The callback a player view hands to the player it drives; the players only keep and drop it.
 */
public interface IPlayerCallback {
}
