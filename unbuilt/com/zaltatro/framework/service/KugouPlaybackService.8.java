package com.zaltatro.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.player.KuqunMusicPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.effect.AudioEffect;
import com.zaltatro.common.player.syncplayer.SyncPlayerListener;
import com.zaltatro.common.service.ExceptionReporter;

/**
 * Binder-side implementation of IPlaybackService, so every public method here is an entry point a
 * client reaches through the AIDL stub. Nearly all of them forward to the playback manager, the
 * sync player or one of the two kuqun players. The notes below give the fallback each group
 * returns when its target is missing or throws.
 */
public class KugouPlaybackService extends IPlaybackService.Stub {
    public KugouPlaybackService.PlaybackHandler playbackHandler;
    private com.zaltatro.framework.service.component.DeskLyricManager deskLyric;
    private PlaybackManager playbackManager;
    private com.zaltatro.framework.service.util.PlaybackServiceHelper playbackServiceHelper;
    private ListenNetStateReceiver listenNetStateReceiver = null;
    private com.zaltatro.framework.player.KGPlayer player = null;
    private com.zaltatro.framework.service.component.PlaybackStatusManager playbackStatusManager = null;
    private com.zaltatro.framework.service.component.PlaybackEventManager playbackEventManager = null;
    /**
     * Separate from kuqunPlayer. The music methods (playKuqunMusic, playKuqunFile,
     * controlKuqunMusic, isKuqunMusicPlaying) use only this field and never start a router fetch
     * for it.
     */
    private KuqunMusicPlayer kuqunPlayer2 = null;
    /**
     * Null until a router fetch succeeds in one of the three methods that start one:
     * registerKuqunCallback, setKuqunPitchConfig and setKuqunStreamConfig. Every kuqun method
     * tests it before use.
     */
    private KuqunPlayer kuqunPlayer = null;
    public final int startMode;
    public final int bindMode;
    public final int stopMode;
    private boolean serviceCreated;
    private long lastCommandTime;
    private final SdCardReceiver sdCardReceiver;
    private final CommandReceiver commandReceiver;
    private final PlaybackNotifier playbackNotifier;
    private final com.zaltatro.framework.service.fm.FmPlaybackManager fmPlaybackManager;
    private final BroadcastReceiver systemReceiver;
    private volatile boolean destroying;
    private volatile boolean pendingRestart;
    private AudioEffect[] audioEffects;
    private final com.zaltatro.android.kuqun.player.KuqunPlayerEvents.Listener kuqunStateListener;
    private Context context;

    /**
     * Registers the callback, binding the kuqun player through the router first if needed. cb is
     * final because the anonymous router callback captures it.
     */
    @Override
    public void registerKuqunCallback(final KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.registerCallback(cb);
        } else {
            // Not bound yet: fetch the kuqun player through the router, then forward the call
            com.zaltatro.framework.router.ModuleRouter.getInstance().fetchKuqunPlayer(new com.zaltatro.framework.router.RouterCallback() {
                @Override
                public void onSuccess(Object receiver) {
                    // The router is expected to deliver a KuqunPlayer here; the cast throws on any
                    // other object.
                    bindKuqunPlayer((KuqunPlayer) receiver);
                }

                // Storing the player before forwarding means later calls take the direct path
                // instead of fetching again. Each call made while unbound starts its own fetch,
                // and the last fetch to succeed leaves its player in the field.
                public void bindKuqunPlayer(KuqunPlayer obj) {
                    KugouPlaybackService.this.kuqunPlayer = obj;
                    KugouPlaybackService.this.kuqunPlayer.registerCallback(cb);
                }

                // On failure the callback is never registered, so the client has to register again
                // after a later bind.
                @Override
                public void onFailure(Object t) {
                    KugouPlaybackService.clearKuqunPlayer();
                }
            });
        }
    }

    /**
     * Unlike registration, this and most remaining kuqun calls never fetch the player. While it is
     * unbound they call clearKuqunPlayer and, where a value is expected, return the fallback noted
     * on each method.
     */
    @Override
    public void unregisterKuqunCallback(KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.unregisterCallback(cb);
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void setKuqunPlaySource(int playSource) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setPlaySource(playSource);
        } else {
            clearKuqunPlayer();
        }
    }

    /**
     * Returns false while unbound without calling clearKuqunPlayer. isKuqunPaused, by contrast,
     * does make that call.
     */
    @Override
    public boolean isKuqunPlaying() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isKuqunPaused() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isPaused();
        }
        clearKuqunPlayer();
        return false;
    }

    @Override
    public boolean isKuqunBuffering() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isBuffering();
        }
        return false;
    }

    @Override
    public boolean isKuqunRecording() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isRecording();
        }
        return false;
    }

    @Override
    public boolean isKuqunMicOn() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isMicOn();
        }
        return false;
    }

    @Override
    public boolean isKuqunPrepared() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isPrepared();
        }
        return false;
    }

    /**
     * Dropped silently when unbound: no fetch and no clearKuqunPlayer call. pauseKuqunRecord
     * behaves the same way.
     */
    @Override
    public void setKuqunRecord(boolean record, int battle_sn) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setRecord(record, battle_sn);
        }
    }

    /**
     * Same bind-then-forward pattern as registerKuqunCallback. channel_id and pitch_version are
     * final so the router callback can capture them.
     */
    @Override
    public void setKuqunPitchConfig(final int channel_id, final int pitch_version) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setPitchConfig(channel_id, pitch_version);
        } else {
            // Not bound yet: fetch the kuqun player through the router, then forward the call
            com.zaltatro.framework.router.ModuleRouter.getInstance().fetchKuqunPlayer(new com.zaltatro.framework.router.RouterCallback() {
                @Override
                public void onSuccess(Object receiver) {
                    bindKuqunPlayer((KuqunPlayer) receiver);
                }

                public void bindKuqunPlayer(KuqunPlayer obj) {
                    KugouPlaybackService.this.kuqunPlayer = obj;
                    // The pitch config is applied only once the fetch succeeds. If it fails the
                    // values are lost, and a later call has to send them again.
                    KugouPlaybackService.this.kuqunPlayer.setPitchConfig(channel_id, pitch_version);
                }

                @Override
                public void onFailure(Object t) {
                    KugouPlaybackService.clearKuqunPlayer();
                }
            });
        }
    }

    @Override
    public void updateKuqunScore(int pitch_scroe, int tone_score) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.updateScore(pitch_scroe, tone_score);
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void stopKuqunRecord() throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.stopRecord();
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void pauseKuqunRecord() throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.pauseRecord();
        }
    }

    @Override
    public void resumeKuqunRecord() {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.resumeRecord();
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void startKuqunRecord() throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.startRecord();
        } else {
            clearKuqunPlayer();
        }
    }

    /**
     * Same bind-then-forward pattern as registerKuqunCallback. All three arguments are captured by
     * the router callback.
     */
    @Override
    public void setKuqunStreamConfig(final int bitrate, final int showbar, final String support_fanxing) throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setStreamConfig(bitrate, showbar, support_fanxing);
        } else {
            // Not bound yet: fetch the kuqun player through the router, then forward the call
            com.zaltatro.framework.router.ModuleRouter.getInstance().fetchKuqunPlayer(new com.zaltatro.framework.router.RouterCallback() {
                @Override
                public void onSuccess(Object receiver) {
                    bindKuqunPlayer((KuqunPlayer) receiver);
                }

                public void bindKuqunPlayer(KuqunPlayer obj) {
                    KugouPlaybackService.this.kuqunPlayer = obj;
                    // The stream config reaches the player only after a successful fetch; on
                    // failure it is discarded.
                    KugouPlaybackService.this.kuqunPlayer.setStreamConfig(bitrate, showbar, support_fanxing);
                }

                @Override
                public void onFailure(Object t) {
                    KugouPlaybackService.clearKuqunPlayer();
                }
            });
        }
    }

    /**
     * Returns -2 when no player is bound; otherwise returns whatever the player's startMod
     * returns.
     */
    @Override
    public int startKuqunMod(int modId, long userId, int battleSn, String modName) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.startMod(modId, userId, battleSn, modName);
        }
        clearKuqunPlayer();
        return -2;
    }

    /**
     * Also returns -2 when unbound, the same fallback as startKuqunMod.
     */
    @Override
    public int sendKuqunChannelData(int channel_id, Bundle data_bundle) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.sendChannelData(channel_id, data_bundle);
        }
        clearKuqunPlayer();
        return -2;
    }

    /**
     * Returns null when unbound, so callers must handle a null result.
     */
    @Override
    public String queryKuqunWorkMode(int work_mod, String chs) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.queryWorkMode(work_mod, chs);
        }
        clearKuqunPlayer();
        return null;
    }

    /**
     * The unbound fallback here is -1, not the -2 used by startKuqunMod and sendKuqunChannelData.
     */
    @Override
    public int setKuqunWorkModeData(int work_mod, String data) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.setWorkModeData(work_mod, data);
        }
        clearKuqunPlayer();
        return -1;
    }

    /**
     * Requires both a bound player and the playback manager reporting isKuqunPlaying2().
     * Short-circuit evaluation means the manager is not consulted at all when the player is null.
     */
    @Override
    public boolean isKuqunStreamConnected() {
        if (this.kuqunPlayer == null || !getPlaybackManager().isKuqunPlaying2()) {
            return false;
        }
        return this.kuqunPlayer.isStreamConnected();
    }

    /**
     * Returns -1 under the same two conditions that make isKuqunStreamConnected false. Otherwise
     * the value is whatever position the player reports.
     */
    @Override
    public long getKuqunStreamPosition() {
        if (this.kuqunPlayer == null || !getPlaybackManager().isKuqunPlaying2()) {
            return -1;
        }
        return this.kuqunPlayer.getStreamPosition();
    }

    /**
     * Ignored when kuqunPlayer2 is null. In that case cb is never handed to any player for this
     * call. playKuqunFile behaves the same way.
     */
    @Override
    public void playKuqunMusic(KGMusic kgMusic, KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer2 != null) {
            this.kuqunPlayer2.playMusic(kgMusic, cb);
        }
    }

    @Override
    public void playKuqunFile(KGFile kgFile, KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer2 != null) {
            this.kuqunPlayer2.playFile(kgFile, cb);
        }
    }

    /**
     * action 1 stops playback and ignores isPlayOrFirst. 2 passes isPlayOrFirst to setPlaying, and
     * 3 passes it to setFirstPlay. Any other action, or a null kuqunPlayer2, does nothing.
     */
    @Override
    public void controlKuqunMusic(int action, boolean isPlayOrFirst) throws RemoteException {
        if (this.kuqunPlayer2 != null) {
            switch (action) {
                case 1:
                    this.kuqunPlayer2.stopPlay();
                    return;
                case 2:
                    this.kuqunPlayer2.setPlaying(isPlayOrFirst);
                    return;
                case 3:
                    this.kuqunPlayer2.setFirstPlay(isPlayOrFirst);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean isKuqunMusicPlaying() {
        if (this.kuqunPlayer2 != null) {
            return this.kuqunPlayer2.isPlayingMusic();
        }
        return false;
    }

    @Override
    public boolean isPlayerPlaying() {
        return this.player.isPlaying();
    }

    /**
     * From here through getEffectState, calls go straight to the playback manager with no
     * try/catch. An exception thrown there therefore reaches the binder caller instead of being
     * reported.
     */
    @Override
    public boolean isPauseFlag() throws RemoteException {
        return getPlaybackManager().isPauseFlag();
    }

    @Override
    public void setPauseFlag(boolean pause) throws RemoteException {
        getPlaybackManager().setPauseFlag(pause);
    }

    @Override
    public boolean isCurrentKuqun(String kuqunId) throws RemoteException {
        return getPlaybackManager().isCurrentKuqun(kuqunId);
    }

    @Override
    public boolean isNeedCheck() throws RemoteException {
        return getPlaybackManager().isNeedCheck();
    }

    @Override
    public void setNeedCheck(boolean needCheck) throws RemoteException {
        getPlaybackManager().setNeedCheck(needCheck);
    }

    @Override
    public void setKuqunSoundMode(String kuqunId, String myUserId, int soundMode) throws RemoteException {
        getPlaybackManager().setKuqunSoundMode(kuqunId, myUserId, soundMode);
    }

    @Override
    public void setGainSwitch(int myUserId, int switchType, int gainPercent) throws RemoteException {
        getPlaybackManager().setGainSwitch(myUserId, switchType, gainPercent);
    }

    @Override
    public void setMuteBitmap(int myUserId, int muteType, byte[] bitmap) throws RemoteException {
        getPlaybackManager().setMuteBitmap(myUserId, muteType, bitmap);
    }

    @Override
    public void setAverageLevels(int myUserId, int competitorUserId, float[] myAve, float[] competitorAve) throws RemoteException {
        getPlaybackManager().setAverageLevels(myUserId, competitorUserId, myAve, competitorAve);
    }

    @Override
    public void clearKuqunData() {
        getPlaybackManager().clearKuqunData();
    }

    @Override
    public boolean isLyricMiniState() throws RemoteException {
        return getPlaybackManager().isLyricMiniState();
    }

    @Override
    public void setLyricMiniState(boolean lyricMiniState) throws RemoteException {
        getPlaybackManager().setLyricMiniState(lyricMiniState);
    }

    @Override
    public void setScreenWidth(int mScreenWidth) throws RemoteException {
        getPlaybackManager().setScreenWidth(mScreenWidth);
    }

    @Override
    public void setScreenHeight(int mScreenHeight) throws RemoteException {
        getPlaybackManager().setScreenHeight(mScreenHeight);
    }

    @Override
    public void setDensity(float density) throws RemoteException {
        getPlaybackManager().setDensity(density);
    }

    @Override
    public void setDensityDpi(float densityDpi) throws RemoteException {
        getPlaybackManager().setDensityDpi(densityDpi);
    }

    @Override
    public void resetVolumeRatio() throws RemoteException {
        getPlaybackManager().resetVolumeRatio();
    }

    @Override
    public float getVolumeRatio() throws RemoteException {
        return getPlaybackManager().getVolumeRatio();
    }

    @Override
    public boolean isEarphoneExist() throws RemoteException {
        return getPlaybackManager().isEarphoneExist();
    }

    @Override
    public void setEarphoneExist(boolean earExist) throws RemoteException {
        getPlaybackManager().setEarphoneExist(earExist);
    }

    @Override
    public int setLoopTimes(int times) throws RemoteException {
        return getPlaybackManager().setLoopTimes(times);
    }

    @Override
    public boolean isEffectEnabled() throws RemoteException {
        return getPlaybackManager().isEffectEnabled();
    }

    @Override
    public void setEffectEnabled(boolean b) throws RemoteException {
        getPlaybackManager().setEffectEnabled(b);
    }

    @Override
    public int loadEffectByKey(String key) throws RemoteException {
        return getPlaybackManager().loadEffectByKey(key);
    }

    @Override
    public boolean isReverbEnabled() throws RemoteException {
        return getPlaybackManager().isReverbEnabled();
    }

    @Override
    public void setReverbEnabled(boolean b) throws RemoteException {
        getPlaybackManager().setReverbEnabled(b);
    }

    @Override
    public int setMinLevel(int min) throws RemoteException {
        return getPlaybackManager().setMinLevel(min);
    }

    @Override
    public int loadResource(int res) throws RemoteException {
        return getPlaybackManager().loadResource(res);
    }

    @Override
    public int loadFile(String fileName) throws RemoteException {
        return getPlaybackManager().loadFile(fileName);
    }

    @Override
    public int getEffectState() throws RemoteException {
        return getPlaybackManager().getEffectState();
    }

    /**
     * From here on, each call is wrapped so that an exception is reported through
     * ExceptionReporter and then swallowed. The caller gets a fallback instead: false for boolean
     * queries, 0 for int queries such as getPlayScene, getOutputMode and getLatency, and nothing
     * for void setters.
     */
    @Override
    public boolean isKaraokeMode() throws RemoteException {
        try {
            return getPlaybackManager().isKaraokeMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setKaraokeMode(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setKaraokeMode(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isMicMonitorOn() throws RemoteException {
        try {
            return getPlaybackManager().isMicMonitorOn();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean isAudioFocused() throws RemoteException {
        try {
            return getPlaybackManager().isAudioFocused();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean isHeadsetMode() throws RemoteException {
        try {
            return getPlaybackManager().isHeadsetMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    /**
     * The sync player is updated before the playback manager. If it throws, the manager keeps its
     * old value because both calls share one try block. setLyricSyncEnabled, setSilentMode and
     * setOutputMode follow the same order.
     */
    @Override
    public void setVocalEnabled(boolean enabled) throws RemoteException {
        try {
            getSyncPlayer().setVocalEnabled(enabled);
            getPlaybackManager().setVocalEnabled(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * -99 is the fallback shared by the volume, echo, reverb and equalizer setters when the
     * manager throws. The caller sees it in place of the manager's own result.
     */
    @Override
    public int setAccompanyVolume(float value) throws RemoteException {
        try {
            return getPlaybackManager().setAccompanyVolume(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setVocalVolume(float value) throws RemoteException {
        try {
            return getPlaybackManager().setVocalVolume(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setMicVolume(float value) throws RemoteException {
        try {
            return getPlaybackManager().setMicVolume(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setEchoLevel(float value) throws RemoteException {
        try {
            return getPlaybackManager().setEchoLevel(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setReverbLevel(float value) throws RemoteException {
        try {
            return getPlaybackManager().setReverbLevel(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setEqualizerBand(int first, int second, int third, float value) throws RemoteException {
        try {
            return getPlaybackManager().setEqualizerBand(first, second, third, value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public boolean isPitchCorrection() throws RemoteException {
        try {
            return getPlaybackManager().isPitchCorrection();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setPitchCorrection(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setPitchCorrection(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setBassGain(float value) throws RemoteException {
        try {
            getPlaybackManager().setBassGain(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setTrebleGain(float value) throws RemoteException {
        try {
            getPlaybackManager().setTrebleGain(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setMidGain(float value) throws RemoteException {
        try {
            getPlaybackManager().setMidGain(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setPitchShift(float value) throws RemoteException {
        try {
            getPlaybackManager().setPitchShift(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setTempo(float value) throws RemoteException {
        try {
            getPlaybackManager().setTempo(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setStereoWidth(float value) throws RemoteException {
        try {
            getPlaybackManager().setStereoWidth(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setRoomSize(float value) throws RemoteException {
        try {
            getPlaybackManager().setRoomSize(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void resetEffects() throws RemoteException {
        try {
            getPlaybackManager().resetEffects();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isDenoiseEnabled() throws RemoteException {
        try {
            return getPlaybackManager().isDenoiseEnabled();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setDenoiseEnabled(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setDenoiseEnabled(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * -100 is the fallback for loading and unloading effects, distinct from the -99 used by the
     * level setters.
     */
    @Override
    public int loadEffectPackage(String first, String second, String[] others) throws RemoteException {
        try {
            return getPlaybackManager().loadEffectPackage(first, second, others);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -100;
        }
    }

    @Override
    public int loadEffectFiles(String first, String second, String third, String fourth) throws RemoteException {
        try {
            return getPlaybackManager().loadEffectFiles(first, second, third, fourth);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -100;
        }
    }

    @Override
    public int unloadEffect(String name) throws RemoteException {
        try {
            return getPlaybackManager().unloadEffect(name);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -100;
        }
    }

    @Override
    public boolean isMVPrepared() throws RemoteException {
        try {
            return getPlaybackManager().isMVPrepared();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean isMVPlaying() throws RemoteException {
        try {
            return getPlaybackManager().isMVPlaying();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setLyricSyncEnabled(boolean enabled) throws RemoteException {
        try {
            getSyncPlayer().setLyricSyncEnabled(enabled);
            getPlaybackManager().setLyricSyncEnabled(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setPlayScene(int scene) throws RemoteException {
        try {
            getPlaybackManager().setPlayScene(scene);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public int getPlayScene() throws RemoteException {
        try {
            return getPlaybackManager().getPlayScene();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return 0;
        }
    }

    @Override
    public void setSilentMode(boolean enabled) throws RemoteException {
        try {
            getSyncPlayer().setSilentMode(enabled);
            getPlaybackManager().setSilentMode(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setPlayStateListener(PlayStateListener listener) throws RemoteException {
        try {
            getPlaybackManager().setPlayStateListener(listener);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public int getOutputMode() throws RemoteException {
        try {
            return getPlaybackManager().getOutputMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return 0;
        }
    }

    @Override
    public void setOutputMode(int mode) throws RemoteException {
        try {
            getSyncPlayer().setOutputMode(mode);
            getPlaybackManager().setOutputMode(mode);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isAutoSync() throws RemoteException {
        try {
            return getPlaybackManager().isAutoSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setAutoSync(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setAutoSync(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isLowLatency() throws RemoteException {
        try {
            return getPlaybackManager().isLowLatency();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setLowLatency(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setLowLatency(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public int getLatency() throws RemoteException {
        try {
            return getPlaybackManager().getLatency();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return 0;
        }
    }

    @Override
    public void setLatency(int latency) throws RemoteException {
        try {
            getPlaybackManager().setLatency(latency);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isHostMode() throws RemoteException {
        try {
            return getPlaybackManager().isHostMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setHostMode(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setHostMode(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isPartyMode() throws RemoteException {
        try {
            return getPlaybackManager().isPartyMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    /**
     * Sync-session calls go only to the sync player and use the same report-and-swallow handling.
     * Of these, only isSyncing returns a value, and it gives false if the call throws.
     */
    @Override
    public void startSync() throws RemoteException {
        try {
            getSyncPlayer().startSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setSyncRole(int role) throws RemoteException {
        try {
            getSyncPlayer().setSyncRole(role);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setSyncListener(SyncPlayerListener listener) throws RemoteException {
        try {
            getSyncPlayer().setSyncListener(listener);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void notifySyncStart(long id, String first, String second, long time) throws RemoteException {
        try {
            getSyncPlayer().notifySyncStart(id, first, second, time);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void stopSync() throws RemoteException {
        try {
            getSyncPlayer().stopSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isSyncing() throws RemoteException {
        try {
            return getSyncPlayer().isSyncing();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void pauseSync() throws RemoteException {
        try {
            getSyncPlayer().pauseSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void notifySyncChange(long id, String first, String second, long time) throws RemoteException {
        try {
            getSyncPlayer().notifySyncChange(id, first, second, time);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void resumeSync() throws RemoteException {
        try {
            getSyncPlayer().resumeSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void reportSyncProgress(String key, long first, long second) throws RemoteException {
        try {
            getSyncPlayer().reportSyncProgress(key, first, second);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void reportSyncDelay(String key, long first, long second) throws RemoteException {
        try {
            getSyncPlayer().reportSyncDelay(key, first, second);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }
}
