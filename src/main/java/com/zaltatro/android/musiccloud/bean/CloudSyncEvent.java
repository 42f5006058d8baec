package com.zaltatro.android.musiccloud.bean;

/**
 * Posted by MusicCloudManager when the user's cached music cloud state (the songs that can't be
 * uploaded) was loaded, so that the cloud's pages refresh.
 */
public class CloudSyncEvent {
}
