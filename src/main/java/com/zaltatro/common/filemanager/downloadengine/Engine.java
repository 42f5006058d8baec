package com.zaltatro.common.filemanager.downloadengine;

/** The download engine's callbacks. */
public class Engine {
    /** The engine's own settings as a task carries them (DownloadTaskInfo.engineConfig). */
    public static class Config {
    }

    /** What a download tells its owner: progress, changes of state, and whether to start afresh. */
    public interface DownloadListener2 {
        /** true to delete an existing file at the path before the download starts */
        boolean needDeleteFile(String filePath);

        void onProgress(String key, DownloadStatusInfo status);

        void onStateChanged(String key, DownloadStateInfo status);
    }
}
