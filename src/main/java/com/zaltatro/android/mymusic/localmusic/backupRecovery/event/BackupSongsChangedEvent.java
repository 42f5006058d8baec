package com.zaltatro.android.mymusic.localmusic.backupRecovery.event;

/** The backed-up songs of the device shown changed: the list redraws. */
public class BackupSongsChangedEvent {
}
