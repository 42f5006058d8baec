package com.zaltatro.svplayer.api;

import com.zaltatro.svplayer.IVideoPlayer;

/**
 * The events of a short-video player, as its views hand them on. The first-frame and seek events
 * are optional.
 */
public interface IMediaPlayerListener {
    void onPrepared(IVideoPlayer player);

    void onInfo(IVideoPlayer player, int what, int extra);

    void onBufferingStart(IVideoPlayer player, int what, int extra);

    void onBufferingUpdate(IVideoPlayer player, int percent);

    void onBufferingEnd(IVideoPlayer player, int what);

    void onCompletion(IVideoPlayer player);

    boolean onError(IVideoPlayer player, int what, int extra);

    void onStopped(IVideoPlayer player);

    default void onFirstFrameDemux(IVideoPlayer player) {
    }

    default void onFirstFrameRender(IVideoPlayer player) {
    }

    default void onSeekComplete(IVideoPlayer player) {
    }
}
