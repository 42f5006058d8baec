package com.zaltatro.android.kuqun.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.bean.KuqunLyricSegment;
import com.zaltatro.android.kuqun.kuqunMembers.live.MemberLiveState;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kuqun engine that KuqunPlayerLoader makes: plays a kuqun's stream, a local file or a song of
 * its playlist through MediaPlayer, keeps the playlist, the qualities that the kuqun offers, the
 * song segments and the favourites, and tells its listeners what happens.
 * The static part (listeners, the kuqun that plays, the stream address) holds before any engine
 * is loaded.
 */
public class KuqunPlayerEngine extends KuqunPlayer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int ERROR_NO_URL = 1;
    public static final int ERROR_PLAY = 2;
    public static final int END_FAILED = 4;
    /** startMod: another mod runs already. */
    public static final int MOD_BUSY = -1;
    /** sendChannelData: no stream to send on. */
    public static final int NOT_CONNECTED = -1;

    private static final List<KuqunPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<Integer, String> qualityUrls = new ConcurrentHashMap<>();
    private static volatile KuqunInfo currentKuqun;
    private static volatile boolean kuqunEnabled = true;
    private static volatile int startOffset;
    private static volatile String streamUrl;
    private static volatile String replaceString;

    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private int playingQuality = -1;
    private String playTag;
    private String source;
    private boolean mute;
    private int startTime;
    private final List<KGMusicWrapper> playlist = new ArrayList<>();
    private final List<KGMusicFavWrapper> favPlaylist = new ArrayList<>();
    private int playIndex;
    private int[] songPositions;
    private KuqunLyricSegment[] segments;
    private String openedUrl;
    private String kuqunStreamUrl;
    private final List<KuqunPlayerCallback> screenCallbacks = new CopyOnWriteArrayList<>();
    private int playSource;
    private boolean recordAllowed;
    private int battleSn;
    private boolean recording;
    private boolean recordPaused;
    private int pitchChannelId;
    private int pitchVersion;
    private int pitchScore;
    private int toneScore;
    private int bitrate;
    private int showBar;
    private String supportFanxing;
    private int modId = -1;
    private final Map<Integer, String> workModeData = new ConcurrentHashMap<>();

    public static void addListener(KuqunPlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(KuqunPlayerListener listener) {
        listeners.remove(listener);
    }

    public static boolean isQualitySupported(int quality) {
        return qualityUrls.containsKey(quality);
    }

    public static void setEnabled(boolean open) {
        kuqunEnabled = open;
    }

    public static boolean isCurrent(KuqunInfo kuqunInfo) {
        KuqunInfo current = currentKuqun;
        return kuqunInfo != null && current != null && current.groupId == kuqunInfo.groupId;
    }

    /** Where (in seconds) a kuqun stream starts when it is opened. */
    public static void setTime(int time) {
        startOffset = time;
    }

    /** The stream address used when a kuqun names none of its own. */
    public static void setUrl(String url) {
        streamUrl = url;
    }

    /** Renames the kuqun that plays (none: nothing changes). */
    public static void setName(String name) {
        KuqunInfo current = currentKuqun;
        if (current != null) {
            current.name = name;
        }
    }

    /** Sets the group id of the kuqun that plays (none: nothing changes). */
    public static void setGroupId(long groupId) {
        KuqunInfo current = currentKuqun;
        if (current != null) {
            current.groupId = groupId;
        }
    }

    /** The text that stands for "{replace}" in a stream address. */
    public static void setReplaceString(String replace) {
        replaceString = replace;
    }

    public static String getPlayerName() {
        KuqunInfo current = currentKuqun;
        return current != null ? current.name : null;
    }

    public static String getPlayerId() {
        KuqunInfo current = currentKuqun;
        return current != null ? String.valueOf(current.groupId) : null;
    }

    /** The stream address of the kuqun that plays: its own, else the one setUrl gave. */
    public static String getUrl() {
        KuqunInfo current = currentKuqun;
        return resolve(current != null && !TextUtils.isEmpty(current.url) ? current.url : streamUrl);
    }

    private static String resolve(String url) {
        if (url != null && replaceString != null) {
            return url.replace("{replace}", replaceString);
        }
        return url;
    }

    private void notifyListeners(KuqunPlayerListener callback, String url, int quality, int error) {
        List<KuqunPlayerListener> targets = new ArrayList<>(listeners);
        if (callback != null && !targets.contains(callback)) {
            targets.add(callback);
        }
        for (KuqunPlayerListener listener : targets) {
            try {
                if (error != 0) {
                    listener.onError(error);
                } else {
                    listener.onFetchUrl(url, quality);
                }
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public synchronized void setState(int state) {
        this.state = state;
        for (KuqunPlayerListener listener : listeners) {
            try {
                listener.onStateChanged(state);
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
        notifyState(state);
    }

    /** Opens url and starts it at startMs; false when there is nothing to play or it fails. */
    private synchronized boolean open(String url, int startMs) {
        if (!kuqunEnabled || !KuqunPlayer.isEnabled() || TextUtils.isEmpty(url)) {
            return false;
        }
        releasePlayer();
        setState(STATE_LOADING);
        try {
            openedUrl = url;
            final MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            player.setDataSource(url);
            player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
            player.setOnPreparedListener(mp -> {
                if (startMs > 0) {
                    mp.seekTo(startMs);
                }
                mp.start();
                setState(STATE_PLAYING);
                for (KuqunPlayerCallback callback : screenCallbacks) {
                    try {
                        callback.onVoicePlayStart(url, true);
                    } catch (RemoteException e) {
                        screenCallbacks.remove(callback);
                    }
                }
            });
            player.setOnCompletionListener(mp -> {
                notifyEnd(url, 0, mp.getDuration());
                playNext();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                setState(STATE_STOPPED);
                notifyListeners(null, null, 0, ERROR_PLAY);
                notifyEnd(url, END_FAILED, what);
                return true;
            });
            player.prepareAsync();
            return true;
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_STOPPED);
            return false;
        }
    }

    /** resultCode END_FAILED: the stream failed. */
    private void notifyEnd(String url, int resultCode, int value) {
        for (KuqunPlayerCallback callback : screenCallbacks) {
            try {
                callback.onVoicePlayEnd(url, resultCode, false, value);
            } catch (RemoteException e) {
                screenCallbacks.remove(callback);
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public synchronized void release() {
        releasePlayer();
        state = STATE_IDLE;
    }

    @Override
    public void play(KuqunInfo kuqunInfo, KuqunPlayerListener fetchUrlCallback, String source) {
        if (currentKuqun != null && !isCurrent(kuqunInfo)) {
            qualityUrls.clear();
        }
        currentKuqun = kuqunInfo;
        this.source = source;
        String url = kuqunInfo != null && !TextUtils.isEmpty(kuqunInfo.url) ? kuqunInfo.url : streamUrl;
        int quality = kuqunInfo != null ? kuqunInfo.quality : -1;
        if (kuqunInfo != null && !TextUtils.isEmpty(kuqunInfo.url)) {
            qualityUrls.put(quality, kuqunInfo.url);
        }
        playStream(resolve(url), quality, fetchUrlCallback);
    }

    private void playStream(String url, int quality, KuqunPlayerListener callback) {
        if (TextUtils.isEmpty(url)) {
            notifyListeners(callback, null, quality, ERROR_NO_URL);
            return;
        }
        playingQuality = quality;
        kuqunStreamUrl = url;
        notifyListeners(callback, url, quality, 0);
        if (!open(url, Math.max(startTime, startOffset) * 1000)) {
            notifyListeners(callback, url, quality, ERROR_PLAY);
        }
    }

    @Override
    public void playByQuality(int quality, KuqunPlayerListener fetchUrlCallback, String source) {
        this.source = source;
        playStream(resolve(qualityUrls.get(quality)), quality, fetchUrlCallback);
    }

    @Override
    public void setQuality(KuqunQuality kuqunQuality) {
        if (kuqunQuality != null && kuqunQuality.url != null) {
            qualityUrls.put(kuqunQuality.quality, kuqunQuality.url);
        }
    }

    @Override
    public synchronized void stop() {
        if (mediaPlayer != null && isPrepared()) {
            mediaPlayer.stop();
        }
        releasePlayer();
        setState(STATE_STOPPED);
    }

    @Override
    public void switchQuality(int quality, String keySource, KuqunPlayerListener fetchUrlCallback) {
        playByQuality(quality, fetchUrlCallback, keySource);
    }

    @Override
    public void changeQuality(int quality, KuqunPlayerListener fetchUrlCallback) {
        if (quality != playingQuality) {
            playByQuality(quality, fetchUrlCallback, source);
        }
    }

    @Override
    public boolean playLocalFile(String localPath, String keySource, long durationInMillis) {
        this.source = keySource;
        if (TextUtils.isEmpty(localPath) || !new java.io.File(localPath).exists()) {
            return false;
        }
        return open(localPath, startTime * 1000);
    }

    @Override
    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    @Override
    public synchronized void seekTo(int position) {
        if (mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void playUrl(String url) {
        open(resolve(url), 0);
    }

    @Override
    public synchronized KGMusic getCurrentMusic() {
        return playIndex >= 0 && playIndex < playlist.size() ? playlist.get(playIndex).getKGMusic() : null;
    }

    @Override
    public synchronized KGMusicFavWrapper getCurrentFavMusic() {
        KGMusic music = getCurrentMusic();
        return music != null ? findFav(music.getHashValue()) : null;
    }

    private KGMusicFavWrapper findFav(String hash) {
        for (KGMusicFavWrapper fav : favPlaylist) {
            if (hash != null && hash.equalsIgnoreCase(fav.getHashValue())) {
                return fav;
            }
        }
        return null;
    }

    /** The favourite entry of the song whose hash is requestParams. */
    @Override
    public synchronized KGMusicFavWrapper requestFavMusic(String requestParams) {
        return findFav(requestParams);
    }

    @Override
    public synchronized void setFavorite(boolean addFav) {
        KGMusic music = getCurrentMusic();
        if (music == null) {
            return;
        }
        KGMusicFavWrapper fav = findFav(music.getHashValue());
        if (fav == null && addFav) {
            fav = new KGMusicFavWrapper();
            fav.music = music;
            fav.createTime = System.currentTimeMillis();
            favPlaylist.add(fav);
        }
        if (fav != null) {
            fav.flag = addFav;
        }
    }

    @Override
    public int getPlayingQuality() {
        return playingQuality;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    @Override
    public synchronized void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
    }

    @Override
    public synchronized KGMusicWrapper[] getPlaylist() {
        return playlist.toArray(new KGMusicWrapper[0]);
    }

    @Override
    public synchronized KGMusicFavWrapper[] getFavPlaylist() {
        return favPlaylist.toArray(new KGMusicFavWrapper[0]);
    }

    @Override
    public synchronized int getPlayIndex() {
        return playIndex;
    }

    @Override
    public synchronized int getPlaylistSize() {
        return playlist.size();
    }

    @Override
    public synchronized void clearPlaylist() {
        playlist.clear();
        playIndex = 0;
        songPositions = null;
    }

    /** Moves to the next song: in a kuqun stream to its start position, else plays it. */
    @Override
    public synchronized void playNext() {
        if (playlist.isEmpty()) {
            setState(STATE_STOPPED);
            return;
        }
        playIndex = (playIndex + 1) % playlist.size();
        if (songPositions != null && playIndex < songPositions.length && mediaPlayer != null) {
            mediaPlayer.seekTo(songPositions[playIndex]);
        } else {
            playMusic(playlist.get(playIndex).getKGMusic(), 0);
        }
    }

    @Override
    public void setStartTime(int timeInSecond) {
        this.startTime = timeInSecond;
    }

    /** The song that plays now can't be removed. */
    @Override
    public synchronized boolean removeSong(int position) {
        if (position < 0 || position >= playlist.size() || position == playIndex) {
            return false;
        }
        playlist.remove(position);
        if (position < playIndex) {
            playIndex--;
        }
        return true;
    }

    /** Songs with a priority above 0 go right after the one that plays; the others to the end. */
    @Override
    public synchronized boolean addSongs(KGMusic[] songList, int[] priority, long deviceId) {
        if (songList == null || songList.length == 0) {
            return false;
        }
        int insertAt = Math.min(playIndex + 1, playlist.size());
        for (int i = 0; i < songList.length; i++) {
            if (songList[i] == null) {
                continue;
            }
            KGMusicWrapper wrapper = new KGMusicWrapper(songList[i], "kuqun/" + deviceId);
            if (priority != null && i < priority.length && priority[i] > 0) {
                playlist.add(insertAt++, wrapper);
            } else {
                playlist.add(wrapper);
            }
        }
        return true;
    }

    @Override
    public boolean isSongPlaying() {
        return state == STATE_PLAYING && getCurrentMusic() != null;
    }

    @Override
    public synchronized boolean isLyricReady() {
        return segments != null && segments.length > 0;
    }

    @Override
    public void playSegments(Bundle bundle, KGMusic kgMusic, KuqunLyricSegment[] segments) {
        setLyricSegments(segments);
        int start = segments != null && segments.length > 0 ? segments[0].startTime : 0;
        playMusic(kgMusic, start);
    }

    @Override
    public void playMusic(KGMusic kgMusic, int positionOffset) {
        if (kgMusic == null) {
            return;
        }
        String path = !TextUtils.isEmpty(kgMusic.getFilePath()) ? kgMusic.getFilePath() : kgMusic.getPlayUrl();
        open(path, positionOffset);
    }

    @Override
    public synchronized void setLyricSegments(KuqunLyricSegment[] segments) {
        this.segments = segments;
    }

    @Override
    public synchronized void setSongPositions(int[] positions) {
        this.songPositions = positions;
    }

    /** The segment that the play position is in, or 0. */
    @Override
    public synchronized int getSegmentIndex() {
        if (segments == null) {
            return 0;
        }
        int position = getStreamPosition();
        for (int i = 0; i < segments.length; i++) {
            if (position >= segments[i].startTime && position < segments[i].endTime) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public synchronized int getSegmentCount() {
        return segments != null ? segments.length : 0;
    }

    @Override
    public boolean isSingerSinging() {
        return MemberLiveState.isMemberLivePlaying();
    }

    @Override
    public synchronized int getStreamPosition() {
        if (mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public void registerCallback(KuqunPlayerCallback callback) {
        if (callback != null && !screenCallbacks.contains(callback)) {
            screenCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(KuqunPlayerCallback callback) {
        screenCallbacks.remove(callback);
    }

    @Override
    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isBuffering() {
        return state == STATE_LOADING;
    }

    @Override
    public boolean isPrepared() {
        return state == STATE_PLAYING || state == STATE_PAUSED;
    }

    /** A kuqun stream (not a local file or song) is open and prepared. */
    @Override
    public synchronized boolean isStreamConnected() {
        return isPrepared() && openedUrl != null && openedUrl.contains("://")
                && openedUrl.equals(kuqunStreamUrl) && currentKuqun != null;
    }

    @Override
    public synchronized boolean isRecording() {
        return recording && !recordPaused;
    }

    /** The microphone is open while a recording runs, paused or not. */
    @Override
    public synchronized boolean isMicOn() {
        return recording;
    }

    /** Allows (or forbids) recording for the battle battleSn; forbidding ends a recording. */
    @Override
    public synchronized void setRecord(boolean record, int battleSn) {
        this.recordAllowed = record;
        this.battleSn = battleSn;
        if (!record) {
            stopRecord();
        }
    }

    @Override
    public synchronized void startRecord() {
        if (recordAllowed) {
            recording = true;
            recordPaused = false;
            pitchScore = 0;
            toneScore = 0;
        }
    }

    @Override
    public synchronized void stopRecord() {
        recording = false;
        recordPaused = false;
    }

    @Override
    public synchronized void pauseRecord() {
        if (recording) {
            recordPaused = true;
        }
    }

    @Override
    public synchronized void resumeRecord() {
        if (recording) {
            recordPaused = false;
        }
    }

    @Override
    public synchronized void setPitchConfig(int channelId, int pitchVersion) {
        this.pitchChannelId = channelId;
        this.pitchVersion = pitchVersion;
    }

    /** Adds the scores of the last sung part while recording. */
    @Override
    public synchronized void updateScore(int pitchScore, int toneScore) {
        if (isRecording()) {
            this.pitchScore += pitchScore;
            this.toneScore += toneScore;
        }
    }

    @Override
    public synchronized void setStreamConfig(int bitrate, int showBar, String supportFanxing) {
        this.bitrate = bitrate;
        this.showBar = showBar;
        this.supportFanxing = supportFanxing;
    }

    /** Starts mod modId for the battle; 0, or MOD_BUSY while another mod runs. */
    @Override
    public synchronized int startMod(int modId, long userId, int battleSn, String modName) {
        if (this.modId >= 0 && this.modId != modId) {
            return MOD_BUSY;
        }
        this.modId = modId;
        this.battleSn = battleSn;
        return 0;
    }

    /** 0 when the data can go out on the kuqun stream, NOT_CONNECTED without one. */
    @Override
    public int sendChannelData(int channelId, Bundle data) {
        return isStreamConnected() && data != null ? 0 : NOT_CONNECTED;
    }

    @Override
    public String queryWorkMode(int workMode, String channels) {
        return workModeData.get(workMode);
    }

    @Override
    public int setWorkModeData(int workMode, String data) {
        if (data == null) {
            workModeData.remove(workMode);
        } else {
            workModeData.put(workMode, data);
        }
        return 0;
    }
}
