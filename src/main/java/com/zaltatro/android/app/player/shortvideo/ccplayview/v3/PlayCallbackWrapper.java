/*
 * Forwards the player, surface, segment and query callbacks of SvPlayCallback to one replaceable
 * delegate, logging each call first when DebugLog is enabled. The delegate may be null and can be
 * swapped at any time through setWrapperCallback, so a caller can hand this object to the player
 * once and retarget it later. The player events plus getCurrentPositionMs and isPlaying read and
 * call the delegate inside synchronized(this). The surface, load, release, segment and pre-play
 * methods copy the field into a local and call it without the lock. With no delegate, events are
 * dropped and queries fall back to fixed defaults.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.media.common.SourceInfo;

/**
 * 播放回调代理实现方法
 *
 */
public class PlayCallbackWrapper implements SvPlayCallback {
    /**
     * Receives every forwarded call; null means events are dropped and queries return defaults.
     * The setter, the getter and the synchronized forwarding methods all guard it with this
     * object's monitor.
     */
    private SvPlayCallback wrapperCallback;

    /**
     * Starts with no delegate, so until setWrapperCallback is called events are ignored,
     * getCurrentPositionMs gives 0, isPlaying and onError give false, and beforePrepare gives
     * true.
     */
    public PlayCallbackWrapper() {
       this(null);
    }

    public PlayCallbackWrapper(SvPlayCallback wrapperCallback) {
        this.wrapperCallback = wrapperCallback;
    }


    /**
     * 获取内置的播放回调实现接口
     * @return 播放回调
     */
    public SvPlayCallback getWrapperCallback() {
        // The message is built only when debugging is on, and toString adds the delegate's own
        // toString to it.
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","getWrapperCallback: " + toString());
        }
        synchronized(this) {
            return wrapperCallback;
        }
    }

    /**
     * 设置播放回调
     * @param wrapperCallback  播放回调
     */
    public void setWrapperCallback(SvPlayCallback wrapperCallback) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","setWrapperCallback: " + toString());
        }
        // Taking the monitor makes a swap wait until any synchronized forwarding call in progress
        // returns, so once this returns none of those methods is still running on the old
        // delegate.
        synchronized(this) {
            this.wrapperCallback = wrapperCallback;
        }
    }


    @Override
    public void onInfo(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int what, int extra) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onInfo sourceInfo = " + sourceInfo + ",what=" + what +",extra=" + extra + toString());
        }
        // The null check and the call share one lock, so the delegate cannot be set to null
        // between them; the delegate's onInfo runs while this monitor is held, and a
        // setWrapperCallback from another thread blocks until it returns.
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onInfo(kuPlayer,sourceInfo, what, extra);
            }
        }
    }

    @Override
    public void onBufferingStart(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int mediaType, int bufType) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onBufferingStart sourceInfo=" + sourceInfo + ", mediaType=" + mediaType +",bufType=" + bufType + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onBufferingStart(kuPlayer,sourceInfo, mediaType, bufType);
            }
        }
    }

    @Override
    public void onBufferingEnd(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int mediaType) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onBufferingEnd sourceInfo = " + sourceInfo + ",mediaType=" + mediaType + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onBufferingEnd(kuPlayer, sourceInfo, mediaType);
            }
        }
    }

    @Override
    public void onBufferingUpdate(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int mediaType) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onBufferingUpdate SourceInfo = " + sourceInfo + ",mediaType=" + mediaType + toString());
        }

        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onBufferingUpdate(kuPlayer,sourceInfo, mediaType);
            }
        }
    }

    @Override
    public boolean onError(IVideoPlayer kuPlayer, SourceInfo sourceInfo, int what, int extra) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onError sourceInfo = " + sourceInfo + ",what=" + what + ",extra=" + extra + toString());
        }
        // Returns the delegate's handled flag; without a delegate the error is reported as not
        // handled (false).
        synchronized(this) {
            if (wrapperCallback != null) {
                return wrapperCallback.onError(kuPlayer,sourceInfo, what,extra);
            }
        }
        return false;
    }

    @Override
    public void onPrepared(IVideoPlayer kuPlayer) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onPrepared " + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onPrepared(kuPlayer);
            }
        }
    }

    @Override
    public void onSeekComplete(IVideoPlayer kuPlayer, SourceInfo sourceInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onSeekComplete sourceInfo = " + sourceInfo + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onSeekComplete(kuPlayer, sourceInfo);
            }
        }
    }

    @Override
    public void onStopped(IVideoPlayer kuPlayer, SourceInfo sourceInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onStopped sourceInfo = " + sourceInfo + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onStopped(kuPlayer, sourceInfo);
            }
        }
    }

    @Override
    public void onCompletion(IVideoPlayer kuPlayer, SourceInfo sourceInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onCompletion sourceInfo = " + sourceInfo + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onCompletion(kuPlayer, sourceInfo);
            }
        }
    }

    @Override
    public void onFirstFrameDemux(IVideoPlayer kuPlayer, SourceInfo sourceInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onFirstFrameDemux sourceInfo = " + sourceInfo + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onFirstFrameDemux(kuPlayer, sourceInfo);
            }
        }
    }

    @Override
    public void onFirstFrameRender(IVideoPlayer kuPlayer, SourceInfo sourceInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onFirstFrameRender sourceInfo=" + sourceInfo + toString());
        }
        synchronized(this) {
            if (wrapperCallback != null) {
                wrapperCallback.onFirstFrameRender(kuPlayer, sourceInfo);
            }
        }
    }

    @Override
    public long getCurrentPositionMs() {
        // Stays 0 ms when there is no delegate; the value is logged only after the lock is
        // released.
        long currentMs = 0;
        synchronized(this) {
            if (wrapperCallback != null) {
                currentMs = wrapperCallback.getCurrentPositionMs();
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","getCurrentPositionMs =" + currentMs + toString());
        }
        return currentMs;
    }

    @Override
    public void onSurfaceUpdate() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl", "onSurfaceUpdate " + toString());
        }
        // Reads the field once into a local so the null check and the call use the same reference
        // even if setWrapperCallback runs at the same time; no lock is held during the delegate
        // call.
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            callback.onSurfaceUpdate();
        }
    }

    @Override
    public void onSurfaceDestory() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onSurfaceDestory " + toString());
        }
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            callback.onSurfaceDestory();
        }
    }

    @Override
    public void onSurfaceAvailable() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onSurfaceAvailable " + toString());
        }
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            callback.onSurfaceAvailable();
        }
    }

    @Override
    public void onLoadSuccess(SourceInfo sourceInfo) {
        if (DebugLog.isEnabled()) {
            // Unlike most methods here, this log omits toString(), so the delegate is not printed.
            DebugLog.debug("SvCCPlayCallbackV3Impl","onLoadSuccess sourceInfo = " + sourceInfo);
        }
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            callback.onLoadSuccess(sourceInfo);
        }
    }

    @Override
    public void onRelease(SourceInfo sourceInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onRelease sourceInfo = " + sourceInfo);
        }
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            callback.onRelease(sourceInfo);
        }
    }

    public float getCurrentPosition() {
        // Converts milliseconds to seconds as a float, for example 1500 ms gives 1.5; with no
        // delegate this is 0.
        float currentPosition = getCurrentPositionMs() / 1000f;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","getCurrentPosition =" + currentPosition + toString());
        }
        return currentPosition;
    }

    @Override
    public boolean isPlaying() {
        // Stays false when there is no delegate.
        boolean isPlaying = false;
        synchronized(this) {
            if (wrapperCallback != null) {
                isPlaying = wrapperCallback.isPlaying();
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","isPlaying =" + isPlaying);
        }
        return isPlaying;
    }

    @Override
    public boolean beforePrepare(int playSegementIndex, boolean isPreCreate) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","beforePrepare segmentIndex = " + playSegementIndex
                    +",isPreCreate = "+ isPreCreate + toString());
        }
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            return callback.beforePrepare(playSegementIndex, isPreCreate);
        }
        // With no delegate this returns true, which by the interface contract lets preparation
        // continue.
        return true;
    }

    /**
     * Always returns 0; this is not an interface override.
     */
    public int getDefaultIndex() {return 0;}

    @Override
    public void onSegmentChanged(SvSourceInfo curPlayer, SvSourceInfo nextPlayer, int oldSegmentIndex, int newSegmentIndex) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onSegmentChanged curPlayer = " + curPlayer + ",nextPlayer = " + nextPlayer
                    + ",oldSegmentIndex="+ oldSegmentIndex +",newSegmentIndex=" + newSegmentIndex + toString());
        }
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            callback.onSegmentChanged(curPlayer, nextPlayer, oldSegmentIndex, newSegmentIndex);
        }


    }

    @Override
    public void onBeforeStartPlay(SvSourceInfo curPlayer, boolean isSeek) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SvCCPlayCallbackV3Impl","onBeforeStartPlay curPlayer = " + curPlayer + ",fromSeek = " + isSeek + toString());
        }
        SvPlayCallback callback = wrapperCallback;
        if (callback != null) {
            callback.onBeforeStartPlay(curPlayer, isSeek);
        }
    }


    @Override
    public String toString() {
        // Prints the current delegate field without locking; most debug lines above append it.
        return "SvCCLvPlayCallbackImpl={mWrapperCallback="+ wrapperCallback +"}";
    }
}
