/*
 * Declares the controls of a player view that is given its sources as a list, or as a Context with
 * a DataSource, instead of one SourceInfo. It offers the same prepare, play, pause, seek and stop
 * calls, position, size and state queries, and listener setters as IKuPlayerView. It has no
 * per-call SourceInfo overloads and no seekFlush.
 */
package com.zaltatro.svplayer.api;

import android.content.Context;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.listener.VideoSizeChangedListener;

import java.util.List;

public interface IPlayerView {

    void setSurfaceUpdateListener(ISurfaceUpdateListener surfaceUpdateListener);

    /**
     * init parame
     */
    void setDataSource(Context context, DataSource dataSource);

    /**
     * set play url
     */
    void setDataSource(List<SourceInfo> list, boolean syncPrepare);

    /**
     * prepare video. before play.
     */
    void prepareAsync();

    /**
     * start palying video
     */
    void startPlay();

    void pausePlay();

    /**
     * close player and release
     */
    void stopPlay();

    /**
     * seek with position
     */
    void seekTo(int position);

    /**
     * seek position with flag
     */
    void seekTo(int position, int seekFlag);

    boolean isPlaying();

    boolean isPausing();

    long getPlayPositionMs();

    long getPlayDurationMs();

    void setClockPts(long clockPts);

    void setAudioMute(boolean mute);

    void setVolume(float fVolume);

    int getPlayState();

    void releaseSurface();

    void setOnVideoSizeChangedListener(VideoSizeChangedListener videoSizeChangedLitener);

    int getVideoWidth();

    int getVideoHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    void setSurfaceSize(int width, int height);

    long getBitRate();

    String getComment();

    void setPlaybackSpeed(float speed);

    long getSVPlayerViewID();

    boolean isInPlaybackState();

    void setPlayerListener(IMediaPlayerListener playerListener);

    void setSuperPlayerListener(ISuperPlayerListener superPlayerListener);

    int getCurrentVideoIndex();

    void setUseMediacodecForVideo(boolean set);

    void setUseMediacodecForAudio(boolean set);

    int getVideoRotation();

    /**
     * A separate type from IKuPlayerView.ISurfaceUpdateListener even though the three methods
     * match, so an implementation of one is not accepted where the other is expected.
     */
    interface ISurfaceUpdateListener {
        void onSurfaceAvailable();

        void onSurfaceUpdate();

        void onSurfaceDestory();
    }
}
