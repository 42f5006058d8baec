/*
 * Adapts FxLivePlayer to LiveStreamController. It builds a LiveParam from each PlayerConfig,
 * forwards most calls unchanged, and translates the player's numeric event, error, info and data
 * codes into the codes given to StreamEventCallback. It adds an idle audio-only switch:
 * scheduleAudioMode posts a runnable on a Handler, and after audioModeDelay milliseconds the
 * runnable may reconnect an HTTP FLV source with an only-audio parameter and put the player into
 * audio mode. stopAudioMode, stopPlay, buildLiveParam and release cancel that runnable.
 * audioOnlyEnabled, audioModeDelay and audioModeScheduled are changed together under lock. The
 * Handler is created in the constructor, so the runnable runs on the constructing thread's Looper.
 */
package com.zaltatro.fanxing.allinone.base.fastream.controller.impl;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.common.player.fxplayer.AudioParam;
import com.zaltatro.common.player.fxplayer.hardware.HWGLRenderSupport;
import com.zaltatro.common.player.fxplayer.hardware.HwDecodeSupport;
import com.zaltatro.common.player.fxplayer.player.FxPlayer;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;
import com.zaltatro.common.player.fxplayer.player.live.FxLivePlayer;
import com.zaltatro.common.player.fxplayer.player.live.LiveParam;
import com.zaltatro.common.player.fxplayer.player.live.PreloadInfo;
import com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats;
import com.zaltatro.fanxing.allinone.base.fastream.util.ParamConverter;

public class FxLiveStreamImpl implements LiveStreamController {
    private static String TAG = "FAFxLiveStreamCore";
    /**
     * The param from the last setDataSource. It is volatile because setDataSource writes it and
     * the audio-mode runnable reads and temporarily edits it.
     */
    private volatile LiveParam liveParam;
    private StreamEventCallback callback;
    private FxLivePlayer player;
    private FxPlayer.OnFxPlayerListener playerListener;
    /**
     * Guards audioOnlyEnabled, audioModeDelay and audioModeScheduled, together with posting and
     * removing the runnable, so a flag and its pending post change as one step.
     */
    private final Object lock = new Object();
    /**
     * Taken from playerConfig.enableVideo in buildLiveParam. While it is false, scheduleAudioMode
     * posts nothing, and stopAudioMode and stopPlay skip the cancel.
     */
    private boolean audioOnlyEnabled = false;
    /**
     * Delay in milliseconds for postDelayed: 60000, i.e. 60 s, until a config is built, then
     * playerConfig.idleTimeout.
     */
    private int audioModeDelay = 60000;
    /**
     * Volatile because the runnable reads it without the lock. Clearing it makes a runnable that
     * still runs do nothing.
     */
    private volatile boolean audioModeScheduled = false;
    /**
     * Read only by onData's raw-audio branch, which forwards data only when this flag is true and
     * audioDataCallback is non-null.
     */
    private boolean audioDataEnabled = false;
    private FxLivePlayer.onPlayAudioDataCallback audioDataCallback = null;
    private AudioParam audioParam = null;
    private Handler handler = null;
    private Runnable audioModeRunnable = null;

    /**
     * Static, so it registers preload entries on FxLivePlayer as a whole rather than on this
     * instance's player.
     */
    public static void addPreloadInfos(PreloadInfo[] preloadInfos) {
        FxLivePlayer.addPreloadInfo(preloadInfos);
    }

    public static void setLogCallback(int mode) {
        FxLivePlayer.setLogCallback(mode);
    }

    /**
     * The callback must be non-null, because every listener path except event 1 and unknown codes
     * calls it without a check. The listener is built before the player so it can be attached as
     * soon as the player exists. The Handler needs a Looper on the calling thread.
     */
    public FxLiveStreamImpl(LiveStreamController.StreamEventCallback callback) {
        this.callback = callback;
        this.playerListener = new FxPlayer.OnFxPlayerListener() {
            // Event 1 is handled here and not reported: it calls setCDNBlockFlag(3) on the player.
            // Event 5 becomes onFirstFrame and 4 becomes onPlaybackEnded. Event 2 passes both what
            // and extra to onPlayState, and 3 passes only extra to onPlayEvent. Any other event is
            // logged and dropped.
            @Override // com.zaltatro.common.player.fxplayer.player.FxPlayer.OnFxPlayerListener
            public void onEvent(FxPlayer mp, int what, int extra) {
                switch (what) {
                    case 1:
                        if (FxLiveStreamImpl.this.player != null) {
                            FxLiveStreamImpl.this.player.setCDNBlockFlag(3);
                        }
                        return;
                    case 5:
                        FxLiveStreamImpl.this.callback.onFirstFrame();
                        return;
                    case 4:
                        FxLiveStreamImpl.this.callback.onPlaybackEnded();
                        return;
                    case 2:
                        FxLiveStreamImpl.this.callback.onPlayState(what, extra);
                        return;
                    case 3:
                        FxLiveStreamImpl.this.callback.onPlayEvent(extra);
                        return;
                    default:
                        Log.e(FxLiveStreamImpl.TAG, "onEvent:  not define event!!!");
                        return;
                }
            }

            // errType starts at 21 and keeps that value only where no branch replaces it. For
            // example, what=4 with extra=7 calls HwDecodeSupport.decodeError() and reports
            // onPlayError(21, 7), and what=1 with extra=9999 reports 4. Unknown codes map to 5.
            // Every path leaves a positive value, so an error is reported for each call.
            @Override // com.zaltatro.common.player.fxplayer.player.FxPlayer.OnFxPlayerListener
            public void onError(FxPlayer mp, int what, int extra) {
                int errType = 21;
                switch (what) {
                    case 1:
                        if (extra == 9999 || extra == 10005) {
                            errType = 4;
                        } else {
                            errType = 3;
                        }
                        break;
                    case 2:
                        if (extra == 3 || extra == 4) {
                            errType = 11;
                        } else if (extra == 7) {
                            errType = 10;
                        } else {
                            errType = 5;
                        }
                        break;
                    case 3:
                        if (extra == 2) {
                            errType = 8;
                        } else {
                            errType = 5;
                        }
                        break;
                    case 4:
                        // Hardware decode errors 5 and 6 map to 20 and notify HwDecodeSupport.
                        // Extra 7 also notifies it but keeps 21, and 9 notifies HWGLRenderSupport
                        // instead.
                        if (extra == 5 || extra == 6) {
                            errType = 20;
                            HwDecodeSupport.decodeError();
                        } else if (extra == 7) {
                            HwDecodeSupport.decodeError();
                        } else if (extra == 9) {
                            HWGLRenderSupport.glRenderErr();
                        } else {
                            errType = 5;
                        }
                        break;
                    default:
                        Log.e(FxLiveStreamImpl.TAG, "onError:  not define error!!!");
                        errType = 5;
                        break;
                }
                if (errType > 0) {
                    FxLiveStreamImpl.this.callback.onPlayError(errType, extra);
                }
            }

            // Maps info codes one to one, using -1 for unknown codes so that only defined codes
            // reach onPlayData, always with null data. For example, what=100 gives onPlayData(16,
            // extra, null).
            @Override // com.zaltatro.common.player.fxplayer.player.FxPlayer.OnFxPlayerListener
            public void onInfo(FxPlayer mp, int what, int extra) {
                int infoType;
                switch (what) {
                    case 1:
                        infoType = 0;
                        break;
                    case 2:
                        infoType = 1;
                        break;
                    case 3:
                        infoType = 23;
                        break;
                    case 100:
                        infoType = 16;
                        break;
                    case 101:
                        infoType = 21;
                        break;
                    case 102:
                        infoType = 22;
                        break;
                    case 103:
                        infoType = 20;
                        break;
                    case 104:
                        infoType = 27;
                        break;
                    default:
                        Log.e(FxLiveStreamImpl.TAG, "onInfo:  not define info!!! what=" + what);
                        infoType = -1;
                        break;
                }
                if (infoType > -1) {
                    FxLiveStreamImpl.this.callback.onPlayData(infoType, extra, null);
                }
            }

            // Uses the same -1 rule as onInfo. For example, what=105 gives onPlayData(32, extra,
            // data). Code 5 is raw audio: it goes only to audioDataCallback with audioParam and
            // never to onPlayData.
            @Override // com.zaltatro.common.player.fxplayer.player.FxPlayer.OnFxPlayerListener
            public void onData(FxPlayer mp, int what, int extra, byte[] data) {
                int dataType;
                switch (what) {
                    case 1:
                        dataType = 8;
                        break;
                    case 2:
                        dataType = 9;
                        break;
                    case 3:
                        dataType = 14;
                        break;
                    case 4:
                        dataType = 15;
                        break;
                    case 5:
                        if (FxLiveStreamImpl.this.audioDataEnabled && FxLiveStreamImpl.this.audioDataCallback != null) {
                            FxLiveStreamImpl.this.audioDataCallback.audioDataCallback(data, FxLiveStreamImpl.this.audioParam);
                        }
                        dataType = -1;
                        break;
                    case 6:
                        dataType = 6;
                        break;
                    case 7:
                        dataType = 7;
                        break;
                    case 8:
                        dataType = 28;
                        break;
                    case 10:
                        dataType = 30;
                        break;
                    case 12:
                        dataType = 31;
                        break;
                    case 13:
                        dataType = 33;
                        break;
                    case 105:
                        dataType = 32;
                        break;
                    default:
                        Log.e(FxLiveStreamImpl.TAG, "onData:  not define data!!! what=" + what);
                        dataType = -1;
                        break;
                }
                if (dataType > -1) {
                    FxLiveStreamImpl.this.callback.onPlayData(dataType, extra, data);
                }
            }
        };
        // The player exists from construction on, and its listener is attached before any source
        // is set.
        this.player = new FxLivePlayer();
        this.player.setFxPlayerListener(this.playerListener);
        this.handler = new Handler();
        // Switches playback to audio only once the scheduled delay has passed
        this.audioModeRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Runs only while the switch is still scheduled and the player's stream play mode
                // is not 1.
                if (FxLiveStreamImpl.this.audioModeScheduled && FxLiveStreamImpl.this.player.getStreamPlayMode() != 1) {
                    if (FxLiveStreamImpl.this.liveParam != null && FxLiveStreamImpl.this.liveParam.path.contains("http://") && FxLiveStreamImpl.this.liveParam.path.contains(".flv")) {
                        // Stops the current playback before the new source is set.
                        FxLiveStreamImpl.this.player.stopPlay();
                        String path = FxLiveStreamImpl.this.liveParam.path;
                        FxLiveStreamImpl.this.liveParam.path = FxLiveStreamImpl.this.liveParam.path + "&only-audio=1";
                        FxLiveStreamImpl.this.liveParam.onlyAudio = true;
                        FxLiveStreamImpl.this.player.setDataSource(FxLiveStreamImpl.this.liveParam);
                        // Restores the original path and flag, so the field keeps describing the
                        // full stream and a later switch does not append the parameter twice.
                        FxLiveStreamImpl.this.liveParam.path = path;
                        FxLiveStreamImpl.this.liveParam.onlyAudio = false;
                    }
                    // Runs for every path that reaches here, including non-FLV sources that were
                    // not reconnected.
                    FxLiveStreamImpl.this.player.setAudioMode(true);
                    Log.i(FxLiveStreamImpl.TAG, "mPlayer.setAudioMode(true);");
                }
            }
        };
    }

    /**
     * Posts only when audioOnlyEnabled is true. Calling this twice posts twice; removeCallbacks in
     * the cancel paths drops all pending posts of the runnable.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void scheduleAudioMode() {
        synchronized (this.lock) {
            if (this.audioOnlyEnabled) {
                this.handler.postDelayed(this.audioModeRunnable, this.audioModeDelay);
                this.audioModeScheduled = true;
            }
        }
    }

    /**
     * Cancels a pending switch only when audioOnlyEnabled is true, but always calls
     * setAudioMode(false) on the player.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void stopAudioMode() {
        synchronized (this.lock) {
            if (this.audioOnlyEnabled) {
                this.handler.removeCallbacks(this.audioModeRunnable);
                this.audioModeScheduled = false;
            }
            this.player.setAudioMode(false);
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void setMute(boolean mute) {
        this.player.setMute(mute);
    }

    /**
     * Returns null for a null config and then leaves the scheduling state unchanged. Each
     * LiveParam field is copied from the PlayerConfig field on its own line, and the pairs do not
     * share names, so check these lines when adding a field.
     */
    private LiveParam buildLiveParam(PlayerConfig playerConfig, boolean enableHw, boolean enablePreload) {
        LiveParam liveParam = null;
        if (playerConfig != null) {
            liveParam = new LiveParam();
            liveParam.onlyAudio = playerConfig.enableP2P;
            liveParam.path = playerConfig.sourceUrl;
            liveParam.timeout = playerConfig.retryLimit;
            liveParam.dnsAddr = playerConfig.streamUrl;
            // Hardware decoding needs both enableRetry and enableHw, plus either enableDebug with
            // supportHwH264Decoder() or canUseHwH264Decoder(). With enableDebug false,
            // canUseHwH264Decoder() alone decides.
            if (playerConfig.enableRetry && enableHw && ((playerConfig.enableDebug && HwDecodeSupport.supportHwH264Decoder()) || HwDecodeSupport.canUseHwH264Decoder())) {
                liveParam.useHardwareDecode = true;
            } else {
                liveParam.useHardwareDecode = false;
            }
            liveParam.stuckDataSwitch = playerConfig.enableProxy;
            liveParam.isWifi = playerConfig.isLive;
            liveParam.aStuckTm = playerConfig.connectTimeout;
            liveParam.vStuckTm = playerConfig.readTimeout;
            liveParam.useOpenGL = playerConfig.forceRefresh;
            // Preloading needs API 23 or later, enablePreload, and a non-empty preloadConfigs
            // array. The converted entries are registered through the static addPreloadInfos and
            // are not stored in liveParam.
            if (Build.VERSION.SDK_INT >= 23 && enablePreload && playerConfig.preloadConfigs != null && playerConfig.preloadConfigs.length > 0) {
                PreloadInfo[] preloadInfos = new PreloadInfo[playerConfig.preloadConfigs.length];
                for (int i = 0; i < playerConfig.preloadConfigs.length; i++) {
                    preloadInfos[i] = ParamConverter.toPreloadInfo(playerConfig.preloadConfigs[i]);
                }
                addPreloadInfos(preloadInfos);
            }
            // When bufferConfig is null, these LiveParam fields keep their defaults.
            if (playerConfig.bufferConfig != null) {
                liveParam.levelCache = playerConfig.bufferConfig.levelCache;
                liveParam.initialCache = playerConfig.bufferConfig.initialCache;
                liveParam.increaseCache = playerConfig.bufferConfig.increaseCache;
                liveParam.slowRatio = playerConfig.bufferConfig.speedRatio;
                liveParam.showThreshold = playerConfig.bufferConfig.speedThreshold;
                liveParam.prepareCacheSec = playerConfig.bufferConfig.prepareCacheSec;
                liveParam.stuckCacheSec = playerConfig.bufferConfig.stuckCacheSec;
            }
            // Building any param, including one for addPreSource, cancels a pending audio switch
            // and replaces the delay and enable flag with this config's values.
            synchronized (this.lock) {
                this.handler.removeCallbacks(this.audioModeRunnable);
                this.audioModeScheduled = false;
                this.audioModeDelay = playerConfig.idleTimeout;
                this.audioOnlyEnabled = playerConfig.enableVideo;
            }
            liveParam.sessionId = playerConfig.seekPosition;
            liveParam.preSourceMatchMode = playerConfig.mode;
            liveParam.httpProxyParam = ParamConverter.toHttpProxyParam(playerConfig.proxyConfig);
            Log.i("FxPlayer", "setPlaySource useHardwareDecode: " + liveParam.useHardwareDecode);
        }
        return liveParam;
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void setDataSource(PlayerConfig playerConfig, boolean enableHw, boolean enablePreload) {
        // Stored before it is passed to the player, so a later audio switch uses this source.
        this.liveParam = buildLiveParam(playerConfig, enableHw, enablePreload);
        this.player.setDataSource(this.liveParam);
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void startPlay() {
        this.player.startPlay();
    }

    /**
     * Cancels the pending switch before stopping, so the runnable cannot later reconnect a source
     * after playback was stopped.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void stopPlay() {
        synchronized (this.lock) {
            if (this.audioOnlyEnabled) {
                this.handler.removeCallbacks(this.audioModeRunnable);
                this.audioModeScheduled = false;
            }
        }
        this.player.stopPlay();
    }

    /**
     * Removes the runnable whatever audioOnlyEnabled is, and detaches the listener before
     * releasing the player so that the callback receives no more events through it.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void release() {
        this.handler.removeCallbacks(this.audioModeRunnable);
        this.player.setFxPlayerListener(null);
        this.player.release();
    }

    /**
     * Codes 0 to 3 pass through, 4 becomes 5 and 5 becomes 6. Any other value returns 0; for
     * example, a status of 4 returns 5.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public int getPlayStatus() {
        int status = this.player.getPlayStatus();
        switch (status) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 5;
            case 5:
                return 6;
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void setVolume(int volume) {
        this.player.setPlayVolume(volume);
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void enableLyricSync(boolean enableLyricSync) {
        this.player.enableLyricSync(enableLyricSync);
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void setPlaySpeed(double pitch, double rate, int flag, int seqLength, boolean enableOpenSL) {
        this.player.setPlaySpeedParam(pitch, rate, flag, seqLength, enableOpenSL);
    }

    /**
     * Returns the player's result from initNewRender.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public boolean initRender(Surface surface, int x, int y) {
        return this.player.initNewRender(surface, x, y);
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void updateSurface(Surface surface, int width, int height) {
        if (this.player != null) {
            this.player.surfaceChange(surface, width, height);
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void releaseRender() {
        this.player.releaseNewRender();
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public int getVideoWidth() {
        return this.player.getVideoWidth();
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public int getVideoHeight() {
        return this.player.getVideoHeight();
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public int getPlayMode() {
        return this.player.getStreamPlayMode();
    }

    /**
     * Fills the caller's StreamStats from a fresh RenderInfo. The field pairs differ in name, for
     * example decodeTimes takes pullLocalPts.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void getVideoRenderInfo(StreamStats streamStates) {
        RenderInfo renderInfo = new RenderInfo();
        this.player.getVideoRenderInfo(renderInfo);
        streamStates.pullCount = renderInfo.pullCount;
        streamStates.decodeCount = renderInfo.decodeCount;
        streamStates.renderCount = renderInfo.renderCount;
        streamStates.pullTimes = renderInfo.pullPts;
        streamStates.decodeTimes = renderInfo.pullLocalPts;
        streamStates.renderTimes = renderInfo.pullPacketSizes;
        streamStates.dropTimes = renderInfo.decodePts;
        streamStates.freezeTimes = renderInfo.decodeLocalPts;
        streamStates.delayTimes = renderInfo.renderPts;
        streamStates.jitterTimes = renderInfo.renderLocalPts;
    }

    /**
     * Uses exactly the same field mapping as getVideoRenderInfo; keep the two in step when
     * changing either.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void getAudioRenderInfo(StreamStats streamStates) {
        RenderInfo renderInfo = new RenderInfo();
        this.player.getAudioRenderInfo(renderInfo);
        streamStates.pullCount = renderInfo.pullCount;
        streamStates.decodeCount = renderInfo.decodeCount;
        streamStates.renderCount = renderInfo.renderCount;
        streamStates.pullTimes = renderInfo.pullPts;
        streamStates.decodeTimes = renderInfo.pullLocalPts;
        streamStates.renderTimes = renderInfo.pullPacketSizes;
        streamStates.dropTimes = renderInfo.decodePts;
        streamStates.freezeTimes = renderInfo.decodeLocalPts;
        streamStates.delayTimes = renderInfo.renderPts;
        streamStates.jitterTimes = renderInfo.renderLocalPts;
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public String getMetaData(String key) {
        return this.player.getMetaDataValue(key);
    }

    /**
     * Returns the player's array as given.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public int[] getCacheDuration() {
        return this.player.getCacheDataDuration();
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void openAudioEffect(int type) {
        this.player.openAudioEffect(type);
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void closeAudioEffect() {
        this.player.closeAudioEffect();
    }

    /**
     * Builds the param with the same side effects as setDataSource, namely preload registration
     * and the reset of audio scheduling, but does not store it in liveParam, so the audio switch
     * still uses the setDataSource source.
     */
    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void addPreSource(PlayerConfig playerConfig, boolean enableHw, boolean enablePreload) {
        this.player.addPreSource(buildLiveParam(playerConfig, enableHw, enablePreload));
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void disconnectSource(boolean clear) {
        this.player.disconnectSource(clear);
    }

    @Override // com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController
    public void setDataCollectEvent(int event) {
        this.player.setDataCollectEvent(event);
    }
}
