/*
 * Wraps one live-stream engine per entity ID and turns its callbacks into PlayerCallback events
 * tagged with that ID. A synchronized int state gates the callbacks: setRoomId sets 0,
 * playDataSource sets 1, the prepared callback moves to 2 through pause, and reset or stop set 3,
 * so callbacks arriving in states 0 or 3 are only logged. playDataSource fills the config from the
 * StreamDataSource before handing it to the engine. The prepared callback reapplies the stored
 * sound and play modes and fills the stream metadata the getters return. The render callbacks
 * stamp lastRenderTime, which isPlaying and getLastRenderTime read.
 */
package com.zaltatro.fanxing.allinone.base.fastream.core.render.player;

import android.app.Application;
import android.os.SystemClock;
import android.view.Surface;

import com.zaltatro.common.player.fxplayer.SdkManager;
import com.zaltatro.common.player.fxplayer.hardware.HWGLRenderSupport;
import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.controller.LiveStreamController;
import com.zaltatro.fanxing.allinone.base.fastream.controller.impl.FxLiveStreamImpl;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RenderTarget;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ScaleParams;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats;

public class PlayerController implements PlayerControllerApi {

    /**
     * Static, so it holds the result of the last initSdk call for every instance.
     */
    private static boolean sdkReady;
    private int entityId;
    private PlayerCallback eventListener;
    private LayoutResolver layoutResolver;
    private LiveStreamController engine;
    private StreamDataSource playerStore;
    private PlayerConfig playParams;
    private RenderTarget surfaceInfo;
    private long roomId;
    /**
     * Copied into the config's retryLimit on each playDataSource call, so a change only affects
     * the next source.
     */
    private int latency = 2;
    private boolean audioEnabled = true;
    private Object lock = new Object();
    /**
     * Set from the quietly argument of playDataSource and cleared after an error or a rendered
     * frame; it is only logged here.
     */
    private boolean quiet = false;
    /**
     * Default 3 maps to unmuted in setSoundMode; the value is kept even when it can't be applied
     * yet and is reapplied on prepare.
     */
    private int soundMode = 3;
    /**
     * Stored play mode; 1 changes how playDataSource builds the URL, and the prepared callback can
     * reapply it.
     */
    private int playMode = 0;
    /**
     * These four metadata values are cleared by playDataSource and refilled in the prepared
     * callback, so they read null in between.
     */
    private String pushStreamId = null;
    private String platform = null;
    private String fps = null;
    private String videoBitrate = null;
    private int state = 0;
    /**
     * Elapsed-realtime stamp of the last render or render-finish callback; 0 means none since the
     * last reset, stop or resetRenderTime.
     */
    private long lastRenderTime = 0L;
    private boolean autoPlay = true;
    /**
     * Set by prepare so the next first-frame callback does not report completion; every accepted
     * callback except errors and info clears it.
     */
    private boolean completionPending;

    public PlayerController(ServiceProvider provider, int id, boolean isAutoPlay) {
        playerStore = provider.getNetworkModule();
        autoPlay = isAutoPlay;
        // Each callback below first drops events while state is 0 or 3, so a stream that was reset
        // or not yet started never reaches the listener. eventListener must be set before events
        // arrive, since it is dereferenced without a check.
        engine = new FxLiveStreamImpl(new LiveStreamController.StreamEventCallback() {
            @Override
            public void onFirstFrame() {
                int current = getState();
                if (current == 3 || current == 0) {
                    StreamLog.log(PlayerController.class, "onCompletion 但不抛出，roomId=" + roomId + ", entity=" + entityId);

                    return;
                }
                StreamLog.log(PlayerController.class, "onCompletion roomId=" + roomId + ", entity=" + entityId);
                // With completionPending true, after prepare, this event is swallowed once and the
                // flag is cleared.
                if (!completionPending) {
                    eventListener.onCompletion(entityId);
                }
                completionPending = false;
            }

            @Override
            public void onPlayError(int what, int extra) {
                int current = getState();
                if (current == 3 || current == 0) {

                    StreamLog.log(PlayerController.class, "onError 但不抛出，roomId=" + roomId + ", entity=" + entityId + ", what=" + what + ", extra=" + extra);
                    return;
                }
                StreamLog.log(PlayerController.class, "onError roomId=" + roomId + ", entity=" + entityId + ", what=" + what + ", extra=" + extra);
                quiet = false;
                eventListener.onError(entityId, what, extra);
            }

            @Override
            public void onPlayState(int what, int extra) {
                int current = getState();
                if (current == 3 || current == 0) {

                    StreamLog.log(PlayerController.class, "onPrepared 但不抛出，roomId=" + roomId + ", entity=" + entityId + ", what=" + what + ", extra=" + extra);
                    return;
                }
                // Metadata is read once per prepare and cached, so the getters don't query the
                // engine.
                pushStreamId = PlayerController.this.queryStreamParam("pushStreamId");
                platform = PlayerController.this.queryStreamParam("plat");
                fps = PlayerController.this.queryStreamParam("fps");
                videoBitrate = PlayerController.this.queryStreamParam("video_bitrate");

                completionPending = false;
                int nowMode = engine.getPlayMode();
                StreamLog.log(PlayerController.class, "onPrepared mSoundMode=" + soundMode + ",avMode=" + nowMode + ",quietly=" + quiet + ",roomId=" + roomId + ", entity=" + entityId + ", what=" + what + ", extra=" + extra);

                // what of -1 is reported as error 23 with extra -1, and onPrepared and the state
                // change are skipped.
                if (what == -1) {
                    StreamLog.log(PlayerController.class, "onPrepared but video track not found, roomId=" + roomId + ", entity=" + entityId);
                    eventListener.onError(entityId, 23, -1);
                    return;
                }

                // Reapplies the stored sound mode, since setSoundMode only reaches the engine
                // while play status is 2 or 3.
                setSoundMode(soundMode);
                // Play mode is reapplied here only when the config's errorCode is 1 and the
                // engine's mode differs; with errorCode 2, playDataSource already asked for audio
                // only through the URL.
                if (nowMode != playMode && playParams != null && playParams.errorCode == 1) {
                    StreamLog.log(PlayerController.class, "onPrepared rtmp下，设置音视频模式=" + playMode);
                    setPlayMode(playMode);
                }

                eventListener.onPrepared(entityId, what, extra);
                // Moves state to 2 and calls engine.startPlay after the listener has seen
                // onPrepared.
                pause();
            }

            @Override
            public void onPlayEvent(int timestamp) {
                int current = getState();
                if (current == 3 || current == 0) {

                    StreamLog.log(PlayerController.class, "onRendered 但不抛出，roomId=" + roomId + ", entity=" + entityId);
                    return;
                }
                lastRenderTime = SystemClock.elapsedRealtime();
                completionPending = false;
                int width = getVideoWidth();
                int height = getVideoHeight();
                StreamLog.log(PlayerController.class, "onRendered quietly=" + quiet + ",roomId=" + roomId + ", entity=" + entityId + ", delay=" + timestamp + ",videoWidth=" + width + ", videoHeight=" + height);
                // Example: 720 wide by 1280 high gives layout 2, 1280 by 720 or a square 720 by
                // 720 gives 1. When the resolver reports a different layout for this entity,
                // onLayoutChanged fires before onRendered. layoutResolver must be set once frames
                // have a size.
                if (width > 0 && height > 0) {
                    // layout 2 when the video is taller than wide, otherwise 1
                    int newLayout = (height > width) ? 2 : 1;
                    int curLayout = layoutResolver.resolveLayout(entityId);
                    if (curLayout != newLayout) {
                        StreamLog.log(PlayerController.class, "onRendered but layout not match, roomId=" + roomId + ", entity=" + entityId + ", oldLayout=" + curLayout + ", newLayout=" + newLayout);
                        eventListener.onLayoutChanged(entityId, curLayout, newLayout);
                    }
                }
                eventListener.onRendered(entityId, timestamp);
                quiet = false;
            }

            @Override
            public void onPlaybackEnded() {
                int current = getState();
                if (current == 3 || current == 0) {
                    StreamLog.log(PlayerController.class, "onRenderFinish 但不抛出，roomId=" + roomId + ", entity=" + entityId);
                    return;
                }
                lastRenderTime = SystemClock.elapsedRealtime();
                completionPending = false;
                StreamLog.log(PlayerController.class, "onRenderFinish quietly=" + quiet + "roomId=" + roomId + ", entity=" + entityId);
                eventListener.onRenderFinish(entityId);
            }

            @Override
            public void onPlayData(int what, int extra, Object bundle) {
                int current = getState();
                if (current == 3 || current == 0) {
                    return;
                }

                // These info codes are still forwarded, only without a log line.
                switch (what) {
                    case 8:
                    case 9:
                    case 28:
                    case 29:
                    case 30:
                        break;
                    default:
                        StreamLog.log(PlayerController.class, "onInfo() roomId=" + roomId + ", entity=" + entityId + ", what=" + what + ", extra=" + extra);
                }
                eventListener.onInfo(entityId, what, extra, bundle);
            }
        });
        this.entityId = id;
    }

    public static void setLogLevel(int level) {
        FxLiveStreamImpl.setLogCallback(level);
    }

    @Override
    public void setEventListener(PlayerCallback listener) {
        eventListener = listener;
    }

    @Override
    public void setLayoutResolver(final LayoutResolver resolver) {
        layoutResolver = resolver;
    }

    /**
     * Both branches pass isDebug through as the debug flag; the result is also kept in sdkReady.
     */
    public static boolean initSdk(Application application, boolean isDebug) {
        if (isDebug) {
            sdkReady = SdkManager.init(application, true);
        } else {
            sdkReady = SdkManager.init(application, false);
        }
        return sdkReady;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public void setRoomId(long roomId) {
        this.roomId = roomId;
        // Returning to state 0 makes the callbacks drop further events until playDataSource sets
        // state 1.
        setState(0);
    }

    @Override
    public boolean isPlaying() {
        int current = getState();
        // True only between playDataSource and reset or stop, and only once a frame has been
        // stamped or the engine reports play status 3.
        return current != 0 &&
                current != 3 &&
                (lastRenderTime > 0L || engine.getPlayStatus() == 3);
    }

    @Override
    public void resetRenderTime() {
        lastRenderTime = 0L;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    @Override
    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    @Override
    public void setLatency(int attemptLimit) {
        latency = attemptLimit;
    }

    /**
     * Unlike stop, this calls stopPlay rather than release and also clears completionPending; both
     * zero the render stamp and set state 3.
     */
    @Override
    public void reset() {
        lastRenderTime = 0L;
        setState(3);
        engine.stopPlay();
        completionPending = false;
    }

    /**
     * Called from the prepared callback as well as from outside, so state 2 follows every accepted
     * prepare.
     */
    public void pause() {
        setState(2);
        engine.startPlay();
    }

    @Override
    public void stop() {
        lastRenderTime = 0L;
        setState(3);
        engine.release();
    }

    @Override
    public void setStreamParams(ScaleParams params) {
        engine.setPlaySpeed(params.getBaseScale(), params.getCurrentScale(), params.getWidth(), params.getHeight(), params.isKeepAspect());
    }

    @Override
    public void setMuted(boolean muted) {
        engine.enableLyricSync(muted);
    }

    @Override
    public int getVideoWidth() {
        return engine.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return engine.getVideoHeight();
    }

    @Override
    public long getLastRenderTime() {
        return lastRenderTime;
    }

    @Override
    public void playDataSource(PlayerConfig params, boolean quietly) {
        // The caller's config object is kept and changed in place; the prepared callback later
        // reads its errorCode.
        playParams = params;
        boolean hwDecode = playerStore.isByteReady();
        boolean hwRender = playerStore.isCaseEnabledFlag();
        playParams.preloadConfigs = playerStore.getPreloadConfigs();
        playParams.bufferConfig = playerStore.getBufferConfig();
        playParams.enableVideo = playerStore.isLongEnabled();
        playParams.idleTimeout = playerStore.getThisCount();
        playParams.retryLimit = latency;
        playParams.connectTimeout = playerStore.getVoidCount();
        playParams.readTimeout = playerStore.getBreakCount();
        // forceRefresh is true only when the store's isByteReady flag,
        // HWGLRenderSupport.canUseGLRender and isGlCompatible all hold.
        if (hwDecode && HWGLRenderSupport.canUseGLRender() && playerStore.isGlCompatible()) {
            playParams.forceRefresh = true;
        } else {
            playParams.forceRefresh = false;
        }
        if (playMode == 1) {
            StreamLog.log(PlayerController.class, "playDataSource http下，入参时就设置音视频模式=" + playMode);
            // In mode 1 with errorCode 2 the URL gets "&only-audio=1" appended, for example
            // "a?x=1" becomes "a?x=1&only-audio=1", and enableP2P is set.
            if (playParams.errorCode == 2) {
                playParams.sourceUrl = playParams.sourceUrl + "&only-audio=1";
                playParams.enableP2P = true;
            }
        }
        videoBitrate = null;
        fps = null;
        platform = null;
        pushStreamId = null;
        quiet = quietly;
        // The state is set before setDataSource, so callbacks raised during that call are not
        // dropped.
        setState(1);
        engine.setDataSource(playParams, hwDecode, hwRender);
    }

    /**
     * Synchronized on the instance, like setState, so engine callbacks and callers read the latest
     * value.
     */
    @Override
    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int nowState) {
        state = nowState;
    }

    @Override
    public void releaseSurface() {
        engine.releaseRender();
        surfaceInfo = null;
    }

    @Override
    public boolean setSurface(Surface surface, int videoWidth, int videoHeight) {
        boolean initOK = engine.initRender(surface, videoWidth, videoHeight);
        // surfaceInfo is recorded only when initRender succeeds, so getSurfaceInfo returns null
        // after a failure or releaseSurface.
        if (initOK) {
            surfaceInfo = new RenderTarget(surface, videoWidth, videoHeight);
        }
        return initOK;
    }

    @Override
    public void updateSurface(Surface surface, int videoWidth, int videoHeight) {
        if (engine != null) {
            engine.updateSurface(surface, videoWidth, videoHeight);
        }
    }

    @Override
    public RenderTarget getSurfaceInfo() {
        return surfaceInfo;
    }

    @Override
    public void setDataSource(StreamStats params) {
        engine.getVideoRenderInfo(params);
    }

    @Override
    public void setFallbackSource(StreamStats params) {
        engine.getAudioRenderInfo(params);
    }

    @Override
    public void setPlayMode(int mode) {
        // The mode is always stored, but the engine is told only in play status 2 or 3; 1 calls
        // scheduleAudioMode, 0 calls stopAudioMode, and any other value is only stored.
        playMode = mode;
        if (engine.getPlayStatus() == 2 || engine.getPlayStatus() == 3) {
            if (playMode == 1) {
                engine.scheduleAudioMode();
            } else if (playMode == 0) {
                engine.stopAudioMode();
            }
        }
    }

    @Override
    public String getPushStreamId() {
        return pushStreamId;
    }

    @Override
    public String getPlatform() {
        return platform;
    }

    @Override
    public String getFps() {
        return fps;
    }

    @Override
    public String getVideoBitrate() {
        return videoBitrate;
    }

    @Override
    public void setSoundMode(int volume) {
        soundMode = volume;
        // 2 mutes and 3 unmutes; other values, or any value while play status is not 2 or 3, are
        // only stored and logged.
        if (engine.getPlayStatus() == 2 || engine.getPlayStatus() == 3) {
            StreamLog.log(PlayerController.class, "setSoundMode" + " 设置" + ", mode=" + volume + ", PlayStatus=" + engine.getPlayStatus());
            if (volume == 2) {
                engine.setMute(true);
            } else if (volume == 3) {
                engine.setMute(false);
            }
        } else {
            StreamLog.log(PlayerController.class, "setSoundMode" + " 但不设置, mode=" + volume + ", PlayStatus=" + engine.getPlayStatus());
        }

    }

    @Override
    public void seek(int progress) {
        engine.setDataCollectEvent(progress);
    }

    @Override
    public String queryStreamParam(String name) {
        return engine.getMetaData(name);
    }

    @Override
    public int[] getTrackInfo() {
        return engine.getCacheDuration();
    }

    @Override
    public void setDelay(int delay) {
        engine.openAudioEffect(delay);
    }

    @Override
    public void flushBuffer() {
        engine.closeAudioEffect();
    }

    @Override
    public void prepare(PlayerConfig playerParams) {
        // Marks the next first-frame callback as one to swallow; the source is added through
        // addPreSource with the same two store flags playDataSource uses.
        completionPending = true;
        boolean softDecode = playerStore.isByteReady();
        boolean glRender = playerStore.isCaseEnabledFlag();
        engine.addPreSource(playerParams, softDecode, glRender);
    }

    @Override
    public void setQuietMode(boolean silent) {
        engine.disconnectSource(silent);
    }

    @Override
    public void setBufferLimit(int level) {
        engine.setVolume(level);
    }
}
