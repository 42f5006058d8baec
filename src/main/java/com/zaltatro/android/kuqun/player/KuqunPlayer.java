package com.zaltatro.android.kuqun.player;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.bean.KuqunLyricSegment;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kuqun player as the playback service drives it. The static part is the switch that allows
 * kuqun playback, the callbacks told of its states, and the loaded engine that clear() drops.
 */
public abstract class KuqunPlayer {

    private static volatile boolean enabled = true;
    private static final List<KuqunPlayerEvents.KuqunPlayerCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            clear();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** A kuqun engine is loaded and allowed to play. */
    public static boolean isActive() {
        return enabled && KuqunPlayerManager.getInstance().getPlayer() != null;
    }

    /** Adds the callback once; false when it was registered already. */
    public static boolean registerCallback(KuqunPlayerEvents.KuqunPlayerCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return false;
        }
        return callbacks.add(callback);
    }

    /** Releases and drops the loaded engine, so the next use loads a new one. */
    public static void clear() {
        KuqunPlayer player = KuqunPlayerManager.getInstance().getPlayer();
        KuqunPlayerManager.getInstance().setPlayer(null);
        if (player != null) {
            player.release();
        }
    }

    protected static void notifyState(int state) {
        for (KuqunPlayerEvents.KuqunPlayerCallback callback : callbacks) {
            callback.onStateChanged(state);
        }
    }

    public abstract void setState(int state);

    public abstract void release();

    public abstract void play(KuqunInfo kuqunInfo, KuqunPlayerListener fetchUrlCallback, String source);

    public abstract void playByQuality(int quality, KuqunPlayerListener fetchUrlCallback, String source);

    public abstract void setQuality(KuqunQuality kuqunQuality);

    public abstract void stop();

    public abstract void switchQuality(int quality, String keySource, KuqunPlayerListener fetchUrlCallback);

    public abstract boolean playLocalFile(String localPath, String keySource, long durationInMillis);

    public abstract void setPlayTag(String playTag);

    public abstract void changeQuality(int quality, KuqunPlayerListener fetchUrlCallback);

    public abstract void seekTo(int position);

    public abstract void playUrl(String url);

    public abstract KGMusic getCurrentMusic();

    public abstract KGMusicFavWrapper getCurrentFavMusic();

    public abstract KGMusicFavWrapper requestFavMusic(String requestParams);

    public abstract int getPlayingQuality();

    public abstract boolean isPaused();

    public abstract boolean isLoading();

    public abstract void setMute(boolean mute);

    public abstract KGMusicWrapper[] getPlaylist();

    public abstract KGMusicFavWrapper[] getFavPlaylist();

    public abstract int getPlayIndex();

    public abstract int getPlaylistSize();

    public abstract void clearPlaylist();

    public abstract void playNext();

    public abstract void setStartTime(int timeInSecond);

    public abstract boolean removeSong(int position);

    public abstract boolean addSongs(KGMusic[] songList, int[] priority, long deviceId);

    public abstract boolean isSongPlaying();

    public abstract boolean isLyricReady();

    public abstract void playSegments(Bundle bundle, KGMusic kgMusic, KuqunLyricSegment[] segments);

    public abstract void playMusic(KGMusic kgMusic, int positionOffset);

    public abstract void setLyricSegments(KuqunLyricSegment[] segments);

    public abstract void setSongPositions(int[] positions);

    public abstract int getSegmentIndex();

    public abstract int getSegmentCount();

    public abstract void setFavorite(boolean addFav);

    public abstract boolean isSingerSinging();

    public abstract int getStreamPosition();

    /** The screen's callback, told when a stream starts and ends. */
    public abstract void registerCallback(KuqunPlayerCallback callback);

    public abstract void unregisterCallback(KuqunPlayerCallback callback);

    public abstract void setPlaySource(int playSource);

    public abstract boolean isPlaying();

    public abstract boolean isBuffering();

    public abstract boolean isPrepared();

    public abstract boolean isStreamConnected();

    public abstract boolean isRecording();

    public abstract boolean isMicOn();

    public abstract void setRecord(boolean record, int battleSn);

    public abstract void startRecord();

    public abstract void stopRecord();

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void setPitchConfig(int channelId, int pitchVersion);

    public abstract void updateScore(int pitchScore, int toneScore);

    public abstract void setStreamConfig(int bitrate, int showBar, String supportFanxing);

    public abstract int startMod(int modId, long userId, int battleSn, String modName);

    public abstract int sendChannelData(int channelId, Bundle data);

    public abstract String queryWorkMode(int workMode, String channels);

    public abstract int setWorkModeData(int workMode, String data);
}
