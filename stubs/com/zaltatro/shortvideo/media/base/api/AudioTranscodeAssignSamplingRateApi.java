/* Stand-in for the short-video SDK's FFmpeg audio transcode (com.zaltatro.shortvideo.media.base.api), whose native
 * FFmpeg library no package registry serves. With no FFmpeg here a run can't be done: execute reports
 * failure to the callback, on a background thread when asked to run asynchronously. Members are the
 * ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class AudioTranscodeAssignSamplingRateApi {
    private IProcessCallback callback;

    /** Transcodes audioPath from startMs to endMs at the export's sampling rate into targetPath. */
    public AudioTranscodeAssignSamplingRateApi(String audioPath, int startMs, int endMs, String targetPath) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void execute(boolean async) {
        FfmpegUnavailable.fail(callback, async);
    }
}
