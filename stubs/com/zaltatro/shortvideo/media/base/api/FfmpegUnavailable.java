/* Part of the stand-in for the short-video SDK's FFmpeg steps (see VideoImportApi): every run
 * fails, since there is no FFmpeg library here. */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

final class FfmpegUnavailable {
    private FfmpegUnavailable() {
    }

    static void fail(final IProcessCallback callback, boolean async) {
        if (callback == null) {
            return;
        }
        if (!async) {
            callback.onFail();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFail();
            }
        }, "ffmpeg-standin").start();
    }
}
