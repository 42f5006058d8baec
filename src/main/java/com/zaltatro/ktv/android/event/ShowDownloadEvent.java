package com.zaltatro.ktv.android.event;

/** Asks the karaoke home page to show its app download entry (when one is pending); carries no data. */
public class ShowDownloadEvent {
}
