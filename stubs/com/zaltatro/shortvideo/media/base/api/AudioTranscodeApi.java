/* Stand-in for the short-video SDK's FFmpeg audio transcode (com.zaltatro.shortvideo.media.base.api),
 * whose native FFmpeg library no package registry serves. With no FFmpeg here a run can't be
 * done: execute reports failure to the callback, on a background thread when asked to run
 * asynchronously. Members are the ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class AudioTranscodeApi {
    private final String audioPath;
    private final int startMs;
    private final int durationMs;
    private final String targetPath;
    private IProcessCallback callback;

    /** Transcodes durationMs of audioPath from startMs into targetPath. */
    public AudioTranscodeApi(String audioPath, int startMs, int durationMs, String targetPath) {
        this.audioPath = audioPath;
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.targetPath = targetPath;
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void execute(boolean async) {
        FfmpegUnavailable.fail(callback, async);
    }
}
