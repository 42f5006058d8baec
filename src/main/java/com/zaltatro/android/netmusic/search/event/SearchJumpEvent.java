package com.zaltatro.android.netmusic.search.event;

/** Posted when the search screen jumps away to the page of a result. */
public class SearchJumpEvent {
}
