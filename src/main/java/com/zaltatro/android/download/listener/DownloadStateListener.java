package com.zaltatro.android.download.listener;

/** Hears how the downloads of songs (by their hash) go. */
public interface DownloadStateListener {
    /** The song with the hash started or goes on downloading. */
    void onDownloading(String hash);

    /** The download of the song ended: completely, or failed or cancelled. */
    void onDownloadFinished(String hash, boolean loadComplete);
}
