package com.zaltatro.android.recentweek.event;

/** Posted on the EventBus when the user asks the listen rank pages to refresh. */
public class RankRefreshEvent {
}
