/* Stand-in for the short-video SDK's FFmpeg import step (com.zaltatro.shortvideo.media.base.api),
 * whose native FFmpeg library no package registry serves. With no FFmpeg here a run can't be
 * done: execute reports failure to the callback, on a background thread when asked to run
 * asynchronously. Members are the ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class VideoImportApi {
    private final String sourcePath;
    private final String targetPath;
    private IProcessCallback callback;
    private int startMs;
    private long durationMs;
    private int rotation;

    public VideoImportApi(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    /** The clip to import: its start and length in milliseconds, and a rotation in degrees. */
    public void setParams(int startMs, long durationMs, int rotation) {
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.rotation = rotation;
    }

    public void execute(boolean async) {
        FfmpegUnavailable.fail(callback, async);
    }
}
