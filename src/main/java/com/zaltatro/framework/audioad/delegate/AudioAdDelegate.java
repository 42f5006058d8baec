package com.zaltatro.framework.audioad.delegate;

/** Told by AudioAdDownloadManager when an ad's media file has been downloaded. */
public interface AudioAdDelegate {
    void onDownloadComplete(AdDownloadTask task);
}
