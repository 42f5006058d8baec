package com.zaltatro.android.netmusic.discovery.special.master.event;

/** Asks the recommended playlists page to load its list again. */
public class SpecialRefreshEvent {
}
