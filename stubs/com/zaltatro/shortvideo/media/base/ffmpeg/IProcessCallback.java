/* Part of the stand-in for the short-video SDK's FFmpeg steps (com.zaltatro.shortvideo.media.base),
 * whose native library no package registry serves: the listener of one run, as the app's callers
 * implement it. */
package com.zaltatro.shortvideo.media.base.ffmpeg;

/**
 * Hears one media processing run (an import, transcode or audio replacement): its progress in
 * percent, then exactly one of success, failure or cancel.
 */
public interface IProcessCallback {
    void onProgress(int percent);

    void onSuccess();

    void onFail();

    void onCancel();
}
