/* Stand-in for the short-video SDK's FFmpeg audio merge (com.zaltatro.shortvideo.media.base.api), whose native
 * FFmpeg library no package registry serves. With no FFmpeg here a run can't be done: execute reports
 * failure to the callback, on a background thread when asked to run asynchronously. Members are the
 * ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class AudioMergeApi {
    private IProcessCallback callback;

    /** Joins the audio files that the list file at listPath names into targetPath. */
    public AudioMergeApi(String listPath, String targetPath) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void execute(boolean async) {
        FfmpegUnavailable.fail(callback, async);
    }
}
