package com.zaltatro.android.netmusic.search.event;

/**
 * Posted when the search page's visibility changes, so the song tab re-checks its feedback banner.
 */
public class SearchVisibilityEvent {
}
