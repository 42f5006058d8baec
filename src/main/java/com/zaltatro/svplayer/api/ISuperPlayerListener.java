package com.zaltatro.svplayer.api;

/**
 * The listener a player view hands to the player it wraps.
 */
public interface ISuperPlayerListener {
}
