package com.zaltatro.common.filemanager.listener;

import com.zaltatro.common.filemanager.DownloadListenerHolder;

/** Hears the downloads of a file holder, as registered with the download engine: their progress and state. */
public abstract class DownloadStateListener extends DownloadListenerHolder.DownloadListener2 {
}
