package com.zaltatro.android.musiccloud;

/**
 * Posted when the user's music cloud settings or files changed (a backup setting was switched,
 * songs were backed up), so that the cloud's pages show them again.
 */
public class MusicCloudChangedEvent {
}
