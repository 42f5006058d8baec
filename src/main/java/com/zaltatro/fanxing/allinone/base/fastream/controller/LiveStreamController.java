/*
 * Declares what a live-stream player offers its callers: setting and preloading sources, starting
 * and stopping playback, managing the render surface, scheduling an audio-only mode, volume and
 * audio effects, and reading playback statistics. Player events come back through
 * StreamEventCallback.
 */
package com.zaltatro.fanxing.allinone.base.fastream.controller;

import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats;

public interface LiveStreamController {

    /**
     * Receives events already translated into this layer's codes by the implementation, as
     * FxLiveStreamImpl's player listener does.
     */
    public interface StreamEventCallback {
        void onPlayState(int what, int extra);

        void onPlayEvent(int event);

        void onPlayError(int errorType, int extra);

        void onPlayData(int dataType, int extra, Object data);

        void onFirstFrame();

        void onPlaybackEnded();
    }

    void setVolume(int volume);

    void setMute(boolean mute);

    void setDataSource(PlayerConfig playerConfig, boolean enableHw, boolean enablePreload);

    void setDataCollectEvent(int event);

    /**
     * In FxLiveStreamImpl this arms a delayed switch to audio-only playback, which stopAudioMode,
     * stopPlay or a new source cancels.
     */
    void scheduleAudioMode();

    void stopAudioMode();

    void startPlay();

    void stopPlay();

    void disconnectSource(boolean clear);

    void enableLyricSync(boolean enable);

    int getPlayStatus();

    void setPlaySpeed(double pitch, double rate, int flag, int seqLength, boolean enableOpenSL);

    boolean initRender(Surface surface, int width, int height);

    void updateSurface(Surface surface, int width, int height);

    void releaseRender();

    int getVideoWidth();

    int getVideoHeight();

    int[] getCacheDuration();

    int getPlayMode();

    /**
     * Fills the passed StreamStats in place instead of returning a new object; getAudioRenderInfo
     * works the same way.
     */
    void getVideoRenderInfo(StreamStats streamStats);

    void getAudioRenderInfo(StreamStats streamStats);

    String getMetaData(String key);

    void openAudioEffect(int type);

    void closeAudioEffect();

    void addPreSource(PlayerConfig playerConfig, boolean enableHw, boolean enablePreload);

    void release();
}
