// Stand-in for the native live stream player (the fxplayer native library is not available). It
// plays nothing: starting a source reports error what 1 to the listener and the player stays
// stopped; the other settings have no effect.
package com.zaltatro.common.player.fxplayer.player.live;

import android.view.Surface;

import com.zaltatro.common.player.fxplayer.AudioParam;
import com.zaltatro.common.player.fxplayer.player.FxPlayer;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;

import java.util.ArrayList;
import java.util.List;

public class FxLivePlayer extends FxPlayer {
    /** Player status: stopped. The stand-in never leaves it. */
    public static final int STATUS_STOPPED = 0;
    /** Error what reported when a source is started: it cannot be opened. */
    public static final int ERROR_OPEN = 1;


    private LiveParam source;
    private final List<LiveParam> preSources = new ArrayList<>();
    private boolean audioMode;

    public interface onPlayAudioDataCallback {
        void audioDataCallback(byte[] data, AudioParam param);
    }

    public static void addPreloadInfo(PreloadInfo[] infos) {
    }

    public static void setLogCallback(int mode) {
    }

    public void setDataSource(LiveParam param) {
        source = param;
    }

    public void addPreSource(LiveParam param) {
        if (param != null) {
            preSources.add(param);
        }
    }

    public void disconnectSource(boolean clear) {
        if (clear) {
            preSources.clear();
        }
        source = null;
    }

    public void startPlay() {
        FxPlayer.OnFxPlayerListener l = listener;
        if (l != null) {
            l.onError(this, ERROR_OPEN, 0);
        }
    }

    public void stopPlay() {
    }

    public void release() {
        source = null;
        preSources.clear();
        listener = null;
    }

    public int getPlayStatus() {
        return STATUS_STOPPED;
    }

    public int getStreamPlayMode() {
        return audioMode ? 1 : 0;
    }

    public void setAudioMode(boolean audioOnly) {
        audioMode = audioOnly;
    }

    public void setMute(boolean mute) {
    }

    public void setPlayVolume(int volume) {
    }

    public void setCDNBlockFlag(int flag) {
    }

    public void enableLyricSync(boolean enable) {
    }

    public void setPlaySpeedParam(double pitch, double rate, int flag, int seqLength, boolean enableOpenSL) {
    }

    public boolean initNewRender(Surface surface, int x, int y) {
        return false;
    }

    public void surfaceChange(Surface surface, int width, int height) {
    }

    public void releaseNewRender() {
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void getVideoRenderInfo(RenderInfo info) {
    }

    public void getAudioRenderInfo(RenderInfo info) {
    }

    public String getMetaDataValue(String key) {
        return null;
    }

    public int[] getCacheDataDuration() {
        return new int[]{0, 0};
    }

    public void openAudioEffect(int type) {
    }

    public void closeAudioEffect() {
    }

    public void setDataCollectEvent(int event) {
    }
}
