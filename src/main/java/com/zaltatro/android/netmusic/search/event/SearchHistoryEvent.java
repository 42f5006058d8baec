package com.zaltatro.android.netmusic.search.event;

/** Asks the search screen to show the search history. */
public class SearchHistoryEvent {
}
