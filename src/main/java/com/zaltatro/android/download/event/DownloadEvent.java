package com.zaltatro.android.download.event;

/**
 * Carries no data; the event type alone is the signal.
 */
public class DownloadEvent {
}
