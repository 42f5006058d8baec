package com.zaltatro.android.netmusic.discovery.special.master.model;

/** Posted when the user has changed which playlist categories show as tabs. */
public class MyCategoriesChangedEvent {
}
