/* Stand-in for the short-video SDK's FFmpeg audio replacement (com.zaltatro.shortvideo.media.base.api),
 * whose native FFmpeg library no package registry serves. With no FFmpeg here a run can't be
 * done: execute reports failure to the callback, on a background thread when asked to run
 * asynchronously. Members are the ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class AudioReplaceApi {
    private final String videoPath;
    private final String audioPath;
    private final int durationMs;
    private final String targetPath;
    private final boolean loopAudio;
    private IProcessCallback callback;

    public AudioReplaceApi(String videoPath, String audioPath, int durationMs, String targetPath, boolean loopAudio) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.durationMs = durationMs;
        this.targetPath = targetPath;
        this.loopAudio = loopAudio;
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void execute(boolean async) {
        FfmpegUnavailable.fail(callback, async);
    }
}
