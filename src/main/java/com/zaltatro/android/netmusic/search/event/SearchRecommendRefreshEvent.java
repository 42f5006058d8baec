package com.zaltatro.android.netmusic.search.event;

/** Asks the search screen to load its recommendations again. */
public class SearchRecommendRefreshEvent {
}
