package com.zaltatro.android.app.player.entity;

/**
 * What runs once the playing song passed a page's check (e.g. that its lyric may be edited). The
 * check says first, through setCloudFile(false), when the song's cloud file can't be had, so that
 * the action works from the local song alone.
 */
public abstract class PlayCheckCallback implements Runnable {

    /** Whether the song's cloud file can be used; true until the check says otherwise. */
    protected boolean cloudFile = true;

    public void setCloudFile(boolean cloudFile) {
        this.cloudFile = cloudFile;
    }
}
