/*
 * Declares the controls of a player view that works with one SourceInfo: a source is set with
 * setDataSource, prepared, then started, paused, sought or stopped, and the view reports position,
 * duration, size, bit rate and state. prepareAsync, startPlay and stopPlay each have an overload
 * that takes a SourceInfo directly. Listeners for the surface, video size and player events are
 * installed through the setters.
 */
package com.zaltatro.svplayer.api;

import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.listener.VideoSizeChangedListener;

public interface IKuPlayerView {

    void setSurfaceUpdateListener(ISurfaceUpdateListener surfaceUpdateListener);

    /**
     * set play url
     */
    void setDataSource(SourceInfo sourceInfo, boolean syncPrepare);

    /**
     * prepare video. before play.
     */
    void prepareAsync();

    /**
     * Takes the source to prepare as an argument; startPlay and stopPlay below follow the same
     * pattern.
     */
    void prepareAsync(SourceInfo sourceInfo);

    /**
     * start palying video
     */
    void startPlay();

    void startPlay(SourceInfo sourceInfo);

    void pausePlay();

    /**
     * close player and release
     */
    void stopPlay();

    void stopPlay(SourceInfo sourceInfo);

    /**
     * seek with position
     */
    void seekTo(int position);

    /**
     * flush after seek
     */
    void seekFlush();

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
     * Callback for the surface becoming available, being updated and being destroyed, registered
     * with setSurfaceUpdateListener.
     */
    interface ISurfaceUpdateListener {
        void onSurfaceAvailable();

        void onSurfaceUpdate();

        void onSurfaceDestory();
    }
}
