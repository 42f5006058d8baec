/* Stand-in for the short-video SDK's FFmpeg command runner (com.zaltatro.shortvideo.media.base.ffmpeg),
 * whose native library no package registry serves: no command ever runs here, so there is none to
 * cancel. Members are the ones the app calls. */
package com.zaltatro.shortvideo.media.base.ffmpeg;

public final class FFmpegCmd {
    private FFmpegCmd() {
    }

    /** Stops the FFmpeg command that runs now: none runs here. */
    public static void cancelFfmpegCmd() {
    }
}
