package com.zaltatro.framework.service.util;

/**
 * The player that a playback event comes from, as handed to the AI reading pages' callbacks.
 */
public interface PlaybackInfo {
}
