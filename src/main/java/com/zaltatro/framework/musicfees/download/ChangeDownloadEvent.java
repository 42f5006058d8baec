package com.zaltatro.framework.musicfees.download;

/** Posted on the EventBus when a song-change download has been started or found already running or done. */
public class ChangeDownloadEvent {
}
