package com.zaltatro.svplayer.api;

import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.media.common.SourceInfo;

/**
 * The events of a segmented short-video player, each with the source (segment) it concerns: its
 * preparation, information, buffering, errors, seeks, first frames, stop and end; when a source
 * has loaded and when it is released. The player also asks it for the position it has reached.
 */
public interface IKuPlayerListener {
    void onPrepared(IVideoPlayer kuPlayer);

    void onInfo(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int what, int extra);

    void onBufferingStart(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int mediaType, int bufType);

    void onBufferingEnd(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int mediaType);

    void onBufferingUpdate(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int mediaType);

    boolean onError(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int what, int extra);

    void onSeekComplete(IVideoPlayer kuPlayer, SourceInfo sourceInfo);

    void onStopped(IVideoPlayer kuPlayer, SourceInfo sourceInfo);

    void onCompletion(IVideoPlayer kuPlayer, SourceInfo sourceInfo);

    void onFirstFrameDemux(IVideoPlayer kuPlayer, SourceInfo sourceInfo);

    void onFirstFrameRender(IVideoPlayer kuPlayer, SourceInfo sourceInfo);

    /** The position the playing source has reached, in milliseconds. */
    long getCurrentPositionMs();

    void onLoadSuccess(SourceInfo sourceInfo);

    void onRelease(SourceInfo sourceInfo);
}
