/* Stand-in for the short-video SDK's FFmpeg video watermark (com.zaltatro.shortvideo.media.base.api), whose native
 * FFmpeg library no package registry serves. With no FFmpeg here a run can't be done: execute reports
 * failure to the callback, on a background thread when asked to run asynchronously. Members are the
 * ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class VideoWatermarkApi {
    private IProcessCallback callback;

    /** Lays the image at imagePath on videoPath at (x, y), into targetPath. */
    public VideoWatermarkApi(String videoPath, String targetPath, String imagePath, int x, int y) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    /** Runs on the calling thread. */
    public void execute() {
        FfmpegUnavailable.fail(callback, false);
    }
}
