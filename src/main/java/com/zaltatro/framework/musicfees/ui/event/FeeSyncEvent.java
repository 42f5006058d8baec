package com.zaltatro.framework.musicfees.ui.event;

/** Posted when the songs' fee info was synced: lists check again which songs are fee blocked. */
public class FeeSyncEvent {
}
