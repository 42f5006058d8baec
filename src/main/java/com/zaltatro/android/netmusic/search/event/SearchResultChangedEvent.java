package com.zaltatro.android.netmusic.search.event;

/**
 * Posted when the song result list changes while a row's menu is open.
 */
public class SearchResultChangedEvent {
}
