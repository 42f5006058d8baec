package com.zaltatro.android.netmusic.discovery.video;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

/**
 * Compresses the picked video clip into its destination file (VideoInfo2's path to its destPath,
 * the clip from startPosition for length ms) through the short-video SDK's import step. One run
 * at a time; cancel drops the run's outcome, as the web page's "cancelBuildVideo" asks.
 */
public class VideoCompressManager {
    private static final String TAG = "VideoCompressManager";
    private static final VideoCompressManager INSTANCE = new VideoCompressManager();

    private volatile boolean cancelled;
    private volatile boolean running;

    public static VideoCompressManager getInstance() {
        return INSTANCE;
    }

    /** Runs on the caller's (worker) thread. */
    public void startCompress(VideoInfo2 info) {
        if (info == null || info.getPath() == null || info.getDestPath() == null) {
            return;
        }
        cancelled = false;
        running = true;
        VideoImportApi api = new VideoImportApi(info.getPath(), info.getDestPath());
        api.setParams((int) info.getStartPosition(), info.getLength(), 0);
        api.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int percent) {
                if (DebugLog.enabled) DebugLog.log(TAG, "progress:" + percent);
            }

            @Override
            public void onSuccess() {
                running = false;
                if (DebugLog.enabled) DebugLog.log(TAG, cancelled ? "done after cancel" : "done");
            }

            @Override
            public void onFail() {
                running = false;
                if (DebugLog.enabled) DebugLog.log(TAG, "failed");
            }

            @Override
            public void onCancel() {
                running = false;
            }
        });
        api.execute(false);
    }

    public boolean isRunning() {
        return running && !cancelled;
    }

    public void cancel() {
        cancelled = true;
        running = false;
    }
}
