package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when an upload to the music cloud changed state (a song finished, the uploads paused for
 * the network), so that the cloud's main page shows the uploads and the backup count again.
 */
public class MusicCloudUploadEvent {
}
