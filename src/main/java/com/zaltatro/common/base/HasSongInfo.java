package com.zaltatro.common.base;

/**
 * Posted on the event bus when the pages (not a side menu) have come back into view, so that what
 * shows the playing song refreshes.
 */
public class HasSongInfo {
}
