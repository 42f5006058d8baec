package com.zaltatro.android.musiccloud.report;

/** The APM report of a sync of playlists to the music cloud. */
public class MusicCloudSyncTask extends MusicCloudTaskBase {
    private boolean sync;
    private int para;
    private String fileSizeText = "";

    /** Whether the sync to the cloud was switched on. */
    public boolean isSync() {
        return sync;
    }

    public int getPara() {
        return para;
    }

    public String getFileSizeText() {
        return fileSizeText;
    }
}
