package com.zaltatro.svplayer.api;

/**
 * Told when a player swaps its decoder; the players hand it on to their event handlers.
 */
public interface ISwapDecoderListener {
}
