package com.zaltatro.framework.mymusic.cloudtool;

/**
 * Posted when a sync of the user's cloud playlists starts (CloudPlaylistHelper.notifySyncStart).
 */
public class CloudSyncEvent {
}
