package com.zaltatro.android.mymusic.localmusic.backupRecovery.event;

/** The number of backed-up songs of a device changed: the device's id and its new count. */
public class BackupSongCountEvent {
    public String deviceId;
    public int count;
}
