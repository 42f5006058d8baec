package com.zaltatro.framework.netmusic.base;

/**
 * Marks a music-page part whose items are tracked as they are shown. It asks for nothing of its
 * own; NetMusicBase is its plain implementation.
 */
public interface ExposureTracker {
}
