package com.zaltatro.framework.service;

/** Helpers of the playback that PlayerManager holds. */
public class PlaybackHelper {
}
