/* Stand-in for the short-video SDK's FFmpeg video resize (com.zaltatro.shortvideo.media.base.api), whose native
 * FFmpeg library no package registry serves. With no FFmpeg here a run can't be done: execute reports
 * failure to the callback, on a background thread when asked to run asynchronously. Members are the
 * ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class VideoResize1Api {
    private IProcessCallback callback;

    /** Cuts durationSec seconds of videoPath from startMs, scales it to width x height and lays the watermark images on it at their places, into targetPath. */
    public VideoResize1Api(String videoPath, String targetPath, int width, int height, String watermarkPath, int watermarkX, int watermarkY, String topWatermarkPath, int topX, int topY, int startMs, float durationSec) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    /** Runs on the calling thread. */
    public void execute() {
        FfmpegUnavailable.fail(callback, false);
    }
}
