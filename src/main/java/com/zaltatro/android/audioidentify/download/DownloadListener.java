package com.zaltatro.android.audioidentify.download;

/**
 * Hears the download of the companion recognition app's package (FufuRadarAppDownloader). The
 * calls may come on any thread.
 */
public interface DownloadListener {
    void onDownloadStart();

    /** How far the download is, 0 to 100. */
    void onDownloadProgress(int progress);

    /** The download has ended and the package was (or was not) installed from it. */
    void onDownloadStopped(boolean success);

    /** The download failed with the download service's error code. */
    void onDownloadFailed(int code);

    /** The download was stopped before it ended. */
    void onDownloadError();
}
