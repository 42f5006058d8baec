package com.zaltatro.android.mymusic.localmusic.recoveryguide;

/**
 * The local songs may be recovered from a backup: changeType 1 this is a new device with a backup
 * of an old one, 2 a recovery just finished.
 */
public class LocalMusicChangeEvent {
    public int changeType;
}
