package com.zaltatro.android.audiobook.event;

/**
 * Posted when the listener's purchases or tickets changed, so that the open pay screens load their state again.
 */
public class AudioBookRefreshEvent {
}
