/*
 * Wraps the shared PlayerManager singleton for party playback. init registers internalListener
 * with the player and marks this wrapper active. While it is active, seeks, data sources and the
 * position and duration queries are forwarded. stop unregisters the listener and deactivates the
 * wrapper again. pause, resume, setVolume, pauseAndSync and getState go to the singleton without
 * that check. Player callbacks reach internalListener, which sends the raw events to the state
 * listener and translated events to the playback listener.
 */
package com.zaltatro.common.player.syncplayer;

import android.util.Log;

import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.PlayerManager;

public class PartyPlayManager {
    /* 内部字段 */
    private PlayerManager playerManager = null;
    private EffectController audioEffectManager = null;
    /**
     * Snapshot taken by pauseAndSync: the getCurrentTime() value and the player position at the
     * moment of that call.
     */
    private long pauseTimeMs = 0;
    private long pausePosition = 0;
    /**
     * Set only by pauseAndSync; stop, seekTo, setDataSource, pause and resume all clear it, so any
     * later playback command cancels a pending sync.
     */
    private boolean syncPending = false;
    /**
     * Last volume accepted by setVolume; internalListener reapplies it when the player reports
     * state 2 with extra 5.
     */
    private float volume = 1.0f;
    /**
     * When false, setDataSource records the hash but does not hand the source to the player.
     */
    private boolean autoStart = true;//是否自动开始
    private String dataHash = null;

    public long getCurrentTime() {
        return PacketCodec.currentElapsedNanos();
    }

    public boolean isPlaying() {
        // Returns false before init or after stop, even if the shared player is running; play
        // status 5 is the only value treated as playing.
        if (playerManager != null && PlayerManager.getInstance().getPlayStatus() == 5) {
            return true;
        }
        return false;
    }

    public long getPosition() {
        if (playerManager != null) {
            return PlayerManager.getInstance().getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (playerManager != null)
            return PlayerManager.getInstance().getDuration();
        return 0;
    }

    public void stop(boolean isStopToState) {
        syncPending = false;
        if (playerManager != null) {
            // Stop state is 501 when the caller asks to stop to a state, otherwise 511; afterwards
            // playerManager is null, so guarded methods do nothing until init runs again.
            int state = 511;
            if (isStopToState) {
                state = 501;
            }
            PlayerManager.getInstance().stopWithState(state);
            PlayerManager.getInstance().setSyncPlayerListener(null);
            playerManager = null;
        }
    }

    public void init() {
        DebugLog.f("PartyPlayManager", "init====mKGPlayerManager:" + playerManager);
        // Registering internalListener here routes the player's callbacks through this object; a
        // second init simply registers it again.
        playerManager = PlayerManager.getInstance();
        PlayerManager.getInstance().setSyncPlayerListener(internalListener);
    }

    public void seekTo(long seekMs) {
        Log.d("PartyPlayManager", "seekTo seekMs:" + seekMs);
        syncPending = false;
        if (playerManager != null) {
            // The long position is narrowed to int, so only values up to Integer.MAX_VALUE
            // milliseconds pass through unchanged.
            PlayerManager.getInstance().seekTo((int) seekMs);
        }
    }

    public int getState() {
        // Unlike the other getters this does not check init, so it reports the shared player's
        // status even after stop.
        return PlayerManager.getInstance().getPlayStatus();
    }

    public void setAudioEffectManager(EffectController effectManager) {
        DebugLog.f("PartyPlayManager", "====setPartyAudioEffectManager effectManager:" + effectManager);
        audioEffectManager = effectManager;
    }

    public void setDataSource(String dataSource, long startMs, String hash) {
        DebugLog.f("PartyPlayManager", " setDataSource:" + dataSource + " startMs:" + startMs + " hash:" + hash);
        syncPending = false;
        if (playerManager != null) {
            dataHash = hash;
            AudioTypeInfo info = new AudioTypeInfo();
            // Every source set here uses audio type 14; startMs is forwarded unchanged, with a
            // fixed 0 as the next argument.
            info.audioType = 14;
            if (autoStart) {
                PlayerManager.getInstance().setDataSource(dataSource, startMs, 0, info);
            }
        }
    }

    public void pauseAndSync() {
        // The sync snapshot is recorded only when a playback listener exists, but the player is
        // suspended in every case.
        if (playbackListener != null) {
            // 记录暂停调用时间
            pauseTimeMs = getCurrentTime();
            // 记录当前播放位置
            pausePosition = PlayerManager.getInstance().getCurrentPosition();
            // 标记同步待处理
            syncPending = true;
            playbackListener.onSyncStart();
        }
        PlayerManager.getInstance().setSuspended(true);
    }

    public void pause() {
        syncPending = false;
        PlayerManager.getInstance().pauseInstant(true);
    }

    public void resume() {
        syncPending = false;
        PlayerManager.getInstance().setPreviewing(true);
    }

    /*
     * 设置派对播放音量；只记录非负的音量值，播放器处于活动状态时立即生效
     */
    public void setVolume(float v) {
        // The threshold accepts zero and tiny negative rounding values such as -1e-8 but rejects
        // larger negatives. For setVolume(-0.5f) the stored volume stays unchanged, yet -0.5 is
        // still passed to an active player.
        if (v > -0.0000001f)
            volume = v;
        if (PlayerManager.getInstance().isActive()) {
            PlayerManager.getInstance().setPartyVolume(v);
        }
    }

    public void setEventListener(PartyStateListener listener) {
        this.listener = listener;
    }

    public interface PartyStateListener {
        public void onError(int what, int extra, String currentTime);

        public void onPrepared();

        public void onStateChanged(int state, int stateExtra);

        public void onPlayComplete();

        public void onPlayEnd();// 播放结束
    }

    public interface PartyPlaybackListener {
        void onStarted();

        void onPrepared();

        void onStopped();

        void onSeekComplete();

        void onCompleted();

        void onSyncStart();

        void onError(int i, int i1);
    }

    private PartyPlaybackListener playbackListener = null;
    /**
     * Registered with PlayerManager by init; each callback goes to the state listener and, in
     * translated form, to the playback listener when either is set.
     */
    public PartyPlayManager.PartyStateListener internalListener = new PartyPlayManager.PartyStateListener() {
        @Override
        public void onPlayEnd() {
            if (listener != null) {
                listener.onPlayEnd();
            }
            if (playbackListener != null) {
                playbackListener.onStopped();
            }
        }

        @Override
        public void onError(int what, int extra, String currentTime) {
            // Codes 1, 2, 5, 6 and 7 map to fixed descriptions and any other code gets an empty
            // string; the state listener receives this text in the third argument.
            String errorMessage = what == 1 ? "文件不存在"
                    : what == 2 ? "不支持的格式"
                    : what == 5 ? "连接失败"
                    : what == 6 ? "文已经停播"
                    : what == 7 ? "打开失败"
                    : "";

            if (listener != null) {
                listener.onError(what, extra, errorMessage);
            }
            if (playbackListener != null) {
                playbackListener.onError(what, extra);
            }
        }

        @Override
        public void onPrepared() {
            // The playback listener learns of preparation only through state 0 in onStateChanged,
            // not here.
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onPlayComplete() {
            if (listener != null) {
                listener.onPlayComplete();
            }
            if (playbackListener != null) {
                playbackListener.onCompleted();
            }
        }

        @Override
        public void onStateChanged(int state, int stateExtra) {
            if (playbackListener != null) {
                // State 2 is split by its extra: 5 reapplies the stored volume and 6 reports a
                // completed seek, while states 0 and 1 become prepared and started; the state
                // listener receives the raw pair afterwards in every case.
                if (state == 2 && stateExtra == 5) {
                    setVolume(volume);
                } else if (state == 2 && stateExtra == 6) {
                    playbackListener.onSeekComplete();
                } else if (state == 0) {
                    playbackListener.onPrepared();
                } else if (state == 1) {
                    playbackListener.onStarted();
                }
            }
            if (listener != null) {
                listener.onStateChanged(state, stateExtra);
            }
        }
    };
    private PartyPlayManager.PartyStateListener listener = null;
}
