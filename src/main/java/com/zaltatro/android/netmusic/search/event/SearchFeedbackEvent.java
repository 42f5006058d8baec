package com.zaltatro.android.netmusic.search.event;

/** Posted when feedback on the search results was sent. */
public class SearchFeedbackEvent {
}
