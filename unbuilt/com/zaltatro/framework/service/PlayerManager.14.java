package com.zaltatro.framework.service;

import android.os.SystemClock;
import android.util.Pair;
import com.zaltatro.android.app.eq.EqualizerManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.kgplayer.core.KGAudioPlayer;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.ServiceLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PlayerManager extends AbstractPlayer {

    public int pendingSeekPos;
    private static Boolean defaultFlag = new Boolean(false);
    public byte[] cachedBytes;
    private EqualizerManager eqController;
    private volatile float echoVolume;
    private volatile long dataSourceStamp;
    private volatile KGPlayerSessionEntity sessionEntity;

    public int playListIndex;
    private int dlnaVolume;
    public boolean isCancelled;
    private EchoEngine echoEngine;
    private EchoEngine.OnEchoEngineListener echoListener;
    private volatile float volume;
    private volatile boolean echoEnabled;

    private List<KGMusicWrapper> queue;
    private boolean isNetPlay = false;
    private MusicPlayerCore dlnaController;
    public String currentChannelId;

    public byte[] cacheBytes;
    public boolean autoPlay2;

    private Timer channelTimer;
    private int lastChannelId;
    private int bufferCount2;
    private int bufferCount3;
    private int bufferCount4;
    private volatile boolean released;
    private String currentUrl2;
    public boolean hasChanged;
    private String currentAudioPath = "";
    private boolean isCached = false;
    private StepTimer timing;

    private boolean adMode;
    private FeesManager2 feesManager;
    public long recordStartTime = -1L;
    public long recordEndTime = -1L;
    private PlaybackHelper playbackHelper;
    public final int initialMode;
    public final int initialQuality;
    public final int initialSource;
    public final int initialChannel;
    public final char[] charTable;
    private ArrayList<KGMusicWrapper> pendingWrappers;
    public boolean firstPlay;
    public boolean resumeOnFocus;
    private long lastPlayTime;
    private boolean pausedByUser;
    public boolean seekPending;
    public Object extraData;
    public int errorCode;
    public boolean userPaused;
    private boolean autoNext;
    private boolean restoring;
    public PlayerManager.PlayerHandler handler;
    private PlayModeManager playModeManager;

    /**
     * Every engine call below is guarded the same way: while playback is inactive nothing reaches
     * the player, and getters return a fixed value instead. When playback is active, getPlayer()
     * is cast to KGAudioPlayer, so any other player type would throw ClassCastException.
     */
    public boolean isEngineOn() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isEngineOn();
    }

    public void setEngineOn(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setEngineOn(param);
    }

    public void setSource(String url, String headers, int index) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setSource(url, headers, index);
    }

    public void setParam(int key, int value, int index) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setParam(key, value, index);
    }

    public void setBuffer(int length, int mode, byte[] buffer) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBuffer(length, mode, buffer);
    }

    public void setEqBands(int bandCount, int channelCount, float[] gainDb, float[] bands) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setEqBands(bandCount, channelCount, gainDb, bands);
    }

    public void stopEngine() {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).stopEngine();
    }

    /**
     * -99 is what this group of getters returns while inactive; callers must not treat it as a
     * real status, index or percent.
     */
    public int getStatus(int type) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getStatus(type);
    }

    public boolean isLooping() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isLooping();
    }

    public void setLooping(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setLooping(param);
    }

    public int getTrackIndex(String trackId) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getTrackIndex(trackId);
    }

    public boolean isSeekable() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isSeekable();
    }

    public void setSeekable(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setSeekable(enabled);
    }

    public int getChannelValue(int index) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getChannelValue(index);
    }

    public int getSampleValue(int index) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getSampleValue(index);
    }

    public int getUrlIndex(String url) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getUrlIndex(url);
    }

    public int getBufferedPercent() {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getBufferedPercent();
    }

    public boolean isPrepared() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isPrepared();
    }

    public void setMuted(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setMuted(enabled);
    }

    public int setSpeed(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setSpeed(param);
    }

    public int setTempo(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setTempo(param);
    }

    public int setPitchShift(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setPitchShift(param);
    }

    public int setReverb(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setReverb(param);
    }

    public int setPanning(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setPanning(param);
    }

    public int setBandGain(int bandIndex, int channelIndex, int sampleIndex, float gain) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setBandGain(bandIndex, channelIndex, sampleIndex, gain);
    }

    public boolean isRecording() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isRecording();
    }

    public void setRecording(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setRecording(enabled);
    }

    public void setBass(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBass(param);
    }

    public void setTreble(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setTreble(param);
    }

    public void setMidGain(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setMidGain(param);
    }

    public void setPreGain(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPreGain(param);
    }

    public void setPostGain(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPostGain(param);
    }

    public void setLimiter(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setLimiter(param);
    }

    public void setCompressor(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setCompressor(param);
    }

    public void resetEffects() {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).resetEffects();
    }

    public boolean isDenoising() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isDenoising();
    }

    public void setDenoise(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setDenoise(enabled);
    }

    /**
     * Open calls and the preset and gain setters return -100 when inactive, not -99.
     */
    public int openSources(String url, String path, String[] sources) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).openSources(url, path, sources);
    }

    public int openSourcesWithTag(String tag, String url, String track, String header) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).openSourcesWithTag(tag, url, track, header);
    }

    public boolean isRepeatOne() {
        return this.playModeManager.isRepeatOne();
    }

    public boolean isRepeatAll() {
        return this.playModeManager.isRepeatAll();
    }

    public void setRepeatOne(boolean enabled) {
        this.playModeManager.setRepeatOne(enabled);
    }

    public void setPlayMode(int mode) {
        this.playModeManager.setPlayMode(mode);
    }

    public int getPlayMode() {
        return this.playModeManager.getPlayMode();
    }

    public void setShuffle(boolean enabled) {
        this.playModeManager.setShuffle(enabled);
    }

    public void setPlayListener(PlayListener listener) {
        this.playModeManager.setPlayListener(listener);
    }

    public int getSeekMode() {
        return this.playModeManager.getSeekMode();
    }

    public void setSeekMode(int mode) {
        this.playModeManager.setSeekMode(mode);
    }

    public boolean isFavorite() {
        return this.playModeManager.isFavorite();
    }

    public void setFavorite(boolean enabled) {
        this.playModeManager.setFavorite(enabled);
    }

    public boolean isLocked() {
        return this.playModeManager.isLocked();
    }

    public void setLocked(boolean enabled) {
        this.playModeManager.setLocked(enabled);
    }

    public int getRetryLimit() {
        return this.playModeManager.getRetryLimit();
    }

    public void setRetryLimit(int limit) {
        this.playModeManager.setRetryLimit(limit);
    }

    public boolean isOffline() {
        return this.playModeManager.isOffline();
    }

    public void setOffline(boolean enabled) {
        this.playModeManager.setOffline(enabled);
    }

    /**
     * Only one echo engine exists, and the lock is on EchoEngine.class, so every PlayerManager
     * instance shares it. A repeat call with the current state returns true at once. Enabling
     * needs an unscaled volume of exactly 1, an initialized player and no echo block; if init or
     * start returns non-zero, echoEnabled stays unchanged and the call returns false.
     */
    public boolean enableEcho(boolean enable) {
        synchronized (EchoEngine.class) {
            if (this.echoEnabled == enable)
                return true;
            int result = 0;
            if (enable) {
                if (this.echoVolume != 1 || !super.isInitialized() || this.isEchoBlocked()) {
                    if (DebugLog.isDebug)
                        DebugLog.debug("KGPlayerManager", "enableEcho: failed by playerVolume=" + echoVolume);
                    return false;
                }
                // The engine stays assigned even if init or start then fails; echoEnabled stays
                // false in that case, so a later enableEcho(true) tries the whole setup again.
                this.echoEngine = EchoEngine.getInstance();
                this.echoEngine.setOnEchoEngineListener(this.echoListener);
                result = this.echoEngine.init(KGCommonApplication.getContext());
                if (result == 0) {
                    // The echo volume comes from saved preferences, not from the player volume,
                    // and it must be set before start().
                    this.echoEngine.setVolume(AudioEffectPreferences.getInstance().getEchoVolume());
                    result = this.echoEngine.start();
                }
            } else {
                // This branch runs only when echoEnabled is true, and that flag becomes true only
                // after a successful init and start on an assigned engine, so echoEngine is
                // non-null here.
                this.echoEngine.stop();
                this.echoEngine.release();
                this.echoEngine = null;
            }
            if (DebugLog.isDebug)
                DebugLog.debug("KGPlayerManager", "enableEcho enable=" + enable + ", code=" + result);
            // The flag only changes on success, so a failed disable leaves the state reported as
            // enabled.
            if (result == 0)
                this.echoEnabled = enable;
            return (result == 0);
        }
    }

    public boolean isEchoEnabled() {
        return this.echoEnabled;
    }

    public void setEchoVolume(float volume) {
        // The flag is read outside the lock as a cheap early exit; the engine is checked again
        // under the lock because a concurrent disable can null it between the two checks.
        if (!this.isEchoEnabled())
            return;
        synchronized (EchoEngine.class) {
            if (this.echoEngine == null)
                return;
            if (DebugLog.isDebug)
                DebugLog.debug("KGPlayerManager", "setEchoVolume: volume=" + volume);
            this.echoEngine.setVolume(volume);
        }
    }

    public int setEqualizerPreset(int presetIndex) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setEqualizerPreset(presetIndex);
    }

    public int setChannelGain(int channelIndex, float gain) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setChannelGain(channelIndex, gain);
    }

    public int setOutputGain(float gain) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setOutputGain(gain);
    }

    public int getSampleRate() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getSampleRate();
    }

    public int setBalanceLevel(float level) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setBalanceLevel(level);
    }

    public int setStereoWidth(boolean enabled1, float param1, float param2) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setStereoWidth(enabled1, param1, param2);
    }

    public int setSurround(boolean enabled) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setSurround(enabled);
    }

    public void setEqEnabled(boolean b) {
        this.eqController.setEqEnabled(b);
    }

    public String[] getEqBands() {
        return this.eqController.getEqBands();
    }

    public boolean isEqEnabled() {
        return this.eqController.isEqEnabled();
    }

    public void setEqData(boolean enabled1, int param1, int param2, String[] param3, long[] param4, boolean[] param5, String[] param6) {
        this.eqController.setEqData(enabled1, param1, param2, param3, param4, param5, param6);
    }

    public void clearEqData() {
        this.eqController.clearEqData();
    }

    public int getDecoderType() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getDecoderType();
    }

    public int getEncoderType() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getEncoderType();
    }

    /**
     * The inactive value is -100 converted to float, -100.0.
     */
    public float getVolumeLevel() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getVolumeLevel();
    }

    public boolean isVisualizer() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isVisualizer();
    }

    public void setVisualizer(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setVisualizer(enabled);
    }

    public void setRange(int param1, int param2) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setRange(param1, param2);
    }

    public void setGainRange(float param1, float param2, float param3) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setGainRange(param1, param2, param3);
    }

    public void setNormalize(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setNormalize(param);
    }

    public void setPanRange(float param1, float param2) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPanRange(param1, param2);
    }

    public boolean isSpatial() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isSpatial();
    }

    public void setSpatial(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setSpatial(param);
    }

    public void setReverbLevel(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setReverbLevel(param);
    }

    public void setBandEq(float param1, float param2, float param3, int param4) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBandEq(param1, param2, param3, param4);
    }

    public void setLoopMode(int mode) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setLoopMode(mode);
    }

    /**
     * This call alone returns -1 when inactive.
     */
    public int setAdvancedEq(float param1, float param2, float param3, int param4, int param5, float param6) {
        if (!this.isPlaybackActive())
            return -1;
        return ((KGAudioPlayer) this.getPlayer()).setAdvancedEq(param1, param2, param3, param4, param5, param6);
    }

    public void setEffectType(int param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setEffectType(param);
    }

    public void setBandParam(int index, float freq, float gain, float q) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBandParam(index, freq, gain, q);
    }

    public void setGroupParam(int param1, int param2, int param3) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setGroupParam(param1, param2, param3);
    }

    public void setChannelParam(int index, float value) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setChannelParam(index, value);
    }

    public void setPcmData(byte[] data) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPcmData(data);
    }

    /**
     * The array and byte getters return null when inactive, so callers must check for null.
     */
    public int[] analyzeBytes(byte[] data) {
        if (!this.isPlaybackActive())
            return null;
        return ((KGAudioPlayer) this.getPlayer()).analyzeBytes(data);
    }

    public void applyIndexes(int[] param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).applyIndexes(param);
    }

    public byte[] getRawBytes() {
        if (!this.isPlaybackActive())
            return null;
        return ((KGAudioPlayer) this.getPlayer()).getRawBytes();
    }

    public int[] getSpectrum(int size) {
        if (!this.isPlaybackActive())
            return null;
        return ((KGAudioPlayer) this.getPlayer()).getSpectrum(size);
    }

    /**
     * A null current item counts as not low quality.
     */
    public boolean isLowQuality() {
        KGMusicWrapper music = (KGMusicWrapper) this.getCurrentMusic();
        return (music != null) && music.getQuality() == QualityLevel.QUALITY_LOW.getValue();
    }

    /**
     * True only for a track count of exactly 1; a null item gives false.
     */
    public boolean isSingleTrack() {
        KGMusicWrapper music = (KGMusicWrapper) this.getCurrentMusic();
        return (music != null) && (music.getTrackCount() == 1);
    }

    public void reportPlayError(PlayErrorInfo info) {
        // The error is traced against the current item before the error callback runs.
        this.traceError((KGMusicWrapper) this.currentItem, 6, -1);
        this.onPlayError(info, -100, -100);
    }

    /**
     * currentUrl2 is cleared before the index check, so it is reset even when the index is outside
     * [0, queue size) and nothing is replayed.
     */
    public void retryCurrent() { // 重试当前歌曲
        this.currentUrl2 = null;
        if (this.playQueue.getCurrentIndex() < 0 || this.playQueue.getCurrentIndex() >= this
                .getQueueSize()) {
            return;
        }

        KGMusicWrapper retry_wrapper = (KGMusicWrapper) this.getCurrentMusic();
        // A null wrapper at a valid index is reported instead of played. The net-play state is
        // still notified afterwards in both cases.
        if (retry_wrapper != null) {
            this.setPlaySource(42);
            this.playWrapper(retry_wrapper, true);
        } else {
            ExceptionReporter.getInstance().report(11600063, 120);
        }

        if (this.isNetPlay) {
            this.notifyPlayState(2);
        }
    }

    public void setMusicConInfos(MusicConInfo[] infos) {
        // The lock object is static, so one lock serialises these writes across all instances. The
        // explicit constructor gives a distinct object rather than the shared Boolean.FALSE.
        synchronized (defaultFlag) {
            this.musicConInfos = infos;
        }
    }

    public MusicConInfo[] getMusicConInfos() {
        return this.musicConInfos;
    }

    /**
     * Null or empty input returns false and leaves the stored array untouched. The first non-empty
     * batch is kept by reference; later batches are copied into a new array with the old entries
     * first, so 3 stored plus 2 appended gives 5. Duplicate keys are kept.
     */
    public boolean appendMusicConInfos(MusicConInfo[] infos) {
        boolean result = false;
        synchronized (defaultFlag) {
            if (infos != null) {
                if (infos.length > 0) {
                    if (this.musicConInfos == null) {
                        this.musicConInfos = infos;
                    } else {
                        MusicConInfo[] merged = new MusicConInfo[this
                                .musicConInfos.length + infos.length];
                        System.arraycopy(this.musicConInfos, 0, merged, 0, this
                                .musicConInfos.length);
                        System.arraycopy(infos, 0, merged, this.musicConInfos.length, infos.length);
                        this.musicConInfos = merged;
                    }

                    result = true;
                    return result;
                }
            }
        }

        return result;
    }

    public MusicConInfo findMusicConInfo(String key) {
        MusicConInfo result = null;
        // A null key matches nothing, even an entry whose own key is null.
        if (key == null) {
            return result;
        }

        // The field is read without the lock, and the shown writers only replace the array and
        // never change it in place, so the local copy gives a consistent scan. On duplicate keys
        // the earliest entry wins.
        if (this.musicConInfos != null) {
            MusicConInfo[] infos = this.musicConInfos;
            int count = infos.length;
            for (int i = 0; i < count; ++i) {
                MusicConInfo info = infos[i];
                if (info != null && key.equals(info.getKey())) {
                    return info;
                }
            }
        }
        return result;
    }

    public boolean isReady() {
        // Counts as ready while preparing as well, not only while playing.
        return this.isPlaying() || this.preparing;
    }

    public void setTag(String tag) {
        currentAudioPath = tag;
    }

    public String getTag() {
        return currentAudioPath;
    }

    public boolean isRadioMode() {
        // Both the busy state and the isCancelled flag set by markRadioMode are required.
        return isBusy() && isCancelled;
    }

    public void markRadioMode() {
        isCancelled = true;
    }

    public void startRadioMode() {
        // Playback is stopped before the loading tip is shown.
        stopWithState(10);
        showTipMessage("com.zaltatro.android.turn_on_loading_radio_mode");
    }

    public void stopRadioMode() {
        showTipMessage("com.zaltatro.android.turn_off_loading_radio_mode");
    }

    public void clearRadioLoading() {
        isCached = false;
    }

    public boolean isRadioLoading() {
        return this.isCached;
    }

    public void setVolumeFactor(float factor) {
        this.volume = factor;
        ServiceLog.info("KGPlayerManager", "setVolumeFactor: " + factor);
    }

    /**
     * The player receives volume times the factor from setVolumeFactor: 0.8 with a factor of 0.5
     * gives 0.4. The equalizer and echoVolume receive the unscaled value.
     */
    @Override
    public void setVolume(float volume) {
        // the volume handed to the player is scaled by the volume factor
        float result = volume * this.volume;
        super.setVolume(result);
        ServiceLog
                .debug("KGPlayerManager", "setVolume: " + volume + ", mVolumeFactor: "
                        + this.volume + ", result: " + result);
        if (this.eqController != null) {
            this.eqController.setVolume(volume);
        }
        // This has to be stored before enableEcho runs, because enableEcho refuses unless
        // echoVolume is exactly 1.
        this.echoVolume = volume;
        if (EnvManager.isEchoEnabled()) {
            // Only the exact values 0 and 1 toggle echo. A value such as 0.5 leaves echo in its
            // current state, and enabling it can still fail for the other reasons checked in
            // enableEcho.
            if (volume == 0.0F) {
                this.enableEcho(false);
            } else if (volume == 1.0F) {
                this.enableEcho(true);
            }
        }
    }

    public void setDlnaVolume(int volumeIntent) {
        if (DebugLog.isDebug) {
            DebugLog
                    .info("KGPlayerManager", "setDLNAVolume: volumeIntent = " + volumeIntent);
        }
        this.dlnaController.setVolume(volumeIntent);
    }

    public int getDlnaVolume() {
        return this.dlnaController.getVolume();
    }

    private static class LoadInfoHelper {
        private volatile LoadInfo reporter;
        private volatile boolean reportFailed;

        /**
         * A fresh reporter replaces any earlier one, and the failed flag is cleared, so each start
         * begins a new report. The timeout is Integer.MAX_VALUE milliseconds.
         */
        public void startReport(int type) {
            this.reporter = LoadReporter.newBuilder().setType(type).setBusinessId(964257877).setTimeout(2147483647L).build();

            this.reportFailed = false;
        }

        public void reportSuccess() {
            // Once markFailed has been called, success is ignored until the next startReport;
            // failure reports are never suppressed.
            if (this.reportFailed) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("LoadInfoHelper", "reportSucc-HasReportFail");
                }
                return;
            }
            // The volatile field is copied to a local so the null check and the call use the same
            // object, even if startReport replaces it concurrently.
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.succeed();
            }
            if (DebugLog.isDebug) {
                DebugLog.trace("LoadInfoHelper", "reportSucc");
            }
        }

        public void reportFailure() {
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.fail();
            }
            if (DebugLog.isDebug) {
                DebugLog.trace("LoadInfoHelper", "reportFail");
            }
        }

        public void markFailed() {
            this.reportFailed = true;
        }
    }

    private static class StepTimer {
        private String tag;
        private volatile int code;
        private volatile long startTime;
        private long elapsed;
        private List<Pair<String, Long>> marks = new ArrayList<Pair<String, Long>>();

        /**
         * reset() clears the earlier marks, tag and code before the new start time is taken, so
         * marks from a previous run never mix with this one.
         */
        public void start() {
            this.reset();
            this.startTime = this.now();
        }

        public void markEnd() {
            this.addMark("e2");
        }

        /**
         * Packs two parts into one int: (3, 4) gives 34. Codes stay distinct only while minor is
         * within 0..9; (1, 12) and (2, 2) both give 22.
         */
        public void setCode(int major, int minor) {
            this.code = major * 10 + minor;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void addMark(String name) {
            this.marks.add(new Pair<String, Long>(name, this.now()));
        }

        /**
         * elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
         * changes, so differences between marks stay valid.
         */
        private long now() {
            return SystemClock.elapsedRealtime();
        }

        private void reset() {
            // -1 marks a timer that has not been started.
            this.startTime = -1;
            this.code = 0;
            this.tag = null;
            this.elapsed = 0;
            this.marks.clear();
        }
    }
}
