package com.zaltatro.android.mymusic.localmusic.backupRecovery.event;

/** The backup and recovery page was opened from a page (its source path) with an action (0 open). */
public class BackupRecoveryEvent {
    public final String source;
    public final int action;

    public BackupRecoveryEvent(String source, int action) {
        this.source = source;
        this.action = action;
    }
}
