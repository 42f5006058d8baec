package com.zaltatro.android.netmusic.search.event;

/** Posted when the search screen closes. */
public class SearchExitEvent {
}
