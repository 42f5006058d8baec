/* Stand-in for the short-video SDK's FFmpeg video merge (com.zaltatro.shortvideo.media.base.api), whose native
 * FFmpeg library no package registry serves. With no FFmpeg here a run can't be done: execute reports
 * failure to the callback, on a background thread when asked to run asynchronously. Members are the
 * ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class VideoMergeWithoutAudioApi {
    private IProcessCallback callback;

    /** Joins the videos that the list file at listPath names, without their sound, into targetPath. */
    public VideoMergeWithoutAudioApi(String listPath, String targetPath) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void execute(boolean async) {
        FfmpegUnavailable.fail(callback, async);
    }
}
