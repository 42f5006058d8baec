package com.zaltatro.android.voicehelper.api;

import java.io.File;

/** Follows a file download: its start, progress in percent, the finished file, or a failure. */
public interface DownloadListener2 {

    void onStart();

    void onProgress(int progress);

    void onDownloaded(File file);

    void onFailed();
}
