/* Stand-in for the short-video SDK's FFmpeg audio extraction (com.zaltatro.shortvideo.media.base.api),
 * whose native FFmpeg library no package registry serves. With no FFmpeg here a run can't be
 * done: execute reports failure to the callback, on a background thread when asked to run
 * asynchronously. Members are the ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class AudioExtractApi {
    private final String videoPath;
    private final String targetPath;
    private IProcessCallback callback;

    /** Copies the audio stream of videoPath into targetPath. */
    public AudioExtractApi(String videoPath, String targetPath) {
        this.videoPath = videoPath;
        this.targetPath = targetPath;
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void execute(boolean async) {
        FfmpegUnavailable.fail(callback, async);
    }
}
