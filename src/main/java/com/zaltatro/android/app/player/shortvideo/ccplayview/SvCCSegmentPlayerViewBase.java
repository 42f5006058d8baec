/*
 * Hosts a single SvCCSegTextureView that plays one segment item of type T, and relays the player's
 * events to an SvCCPlayCallback. Subclasses turn an item into a start position and a DataSource.
 * The usual sequence is setSegmentData to load an item, start to attach the listeners and prepare
 * asynchronously, and play to show the view and start muted playback. pause then stops playback,
 * detaches the listeners and drops the callback, so setISvCCPlayCallback must be called again
 * before the next cycle. The view also adds up watched time with SystemClock.elapsedRealtime,
 * counts retries from selected error codes and checks whether a finished download exists for the
 * current URL.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.MediaDownload;

public abstract class SvCCSegmentPlayerViewBase<T>
        extends RelativeLayout implements SvCCPlayView<T> {

    private static final String TAG = "SvCCSegmentPlayerViewBase";
    /**
     * 下一个播放视图是否已预创建
     */
    private boolean nextViewPreCreated = false;
    /**
     * 播放片段序号
     */
    private int playSegIndex = -1;

    /**
     * 停止播放标志
     */
    private boolean stopped = false;

    /**
     * 缓存标志
     */
    private boolean fileCached = false;
    /**
     * 是否使用Hevc解码标志
     */
    private boolean hevcDecode = true;
    /**
     * 定位完成标志
     */
    private boolean playSeekComplete = false;
    /**
     * Raised by the error codes listed in onError, and reset to 0 on a successful prepare or when
     * setSegmentData switches to a different segment. isPlaySeekComplete reads it.
     */
    protected int retryTimes = 0;
    /**
     * Holds the count from just before the last change to retryTimes; it starts at 0 and is only
     * shown in toString.
     */
    protected int retryBeforeReset = retryTimes;

    /***
     * 播放结果回调
     */
    private SvCCPlayCallback<T> callback;
    /**
     * Set by seekTo and cleared in onSeekComplete; only toString reads it.
     */
    private boolean seeking = false;
    private int seekPos = 0;

    private int maxRetryCount = 4;

    /**
     * Registered in start and removed in pause. Each event is logged and then passed to the
     * callback when one is set, usually under a different callback method name, for example onInfo
     * becomes onVideoSizeChanged and onStopped becomes onPlayError.
     */
    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {
        @Override
        public void onInfo(IVideoPlayer iplayer, int width, int height) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onInfo： what = " + width + ",extra=" + height + SvCCSegmentPlayerViewBase.this.toString());
            }

            if (callback != null) {
                callback.onVideoSizeChanged(SvCCSegmentPlayerViewBase.this, width, height);
            }
        }

        @Override
        public void onBufferingStart(IVideoPlayer iplayer, int width, int height) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onBufferingStart： mediaType = " + width + ",bufType=" + height + SvCCSegmentPlayerViewBase.this.toString());
            }
            if (callback != null) {
                callback.onSizeChanged(SvCCSegmentPlayerViewBase.this, width, height);
            }
        }

        @Override
        public void onBufferingEnd(IVideoPlayer iplayer, int mediaType) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onBufferingEnd： mediaType = " + mediaType + SvCCSegmentPlayerViewBase.this.toString());
            }

            if (callback != null) {
                callback.onBufferUpdate(SvCCSegmentPlayerViewBase.this, mediaType);
            }
        }

        @Override
        public void onBufferingUpdate(IVideoPlayer iplayer, int percent) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onBufferingEnd： mediaType = " + percent + SvCCSegmentPlayerViewBase.this.toString());
            }

            if (callback != null) {
                callback.onProgressUpdate(SvCCSegmentPlayerViewBase.this, percent);
            }
        }


        @Override
        public void onCompletion(IVideoPlayer iplayer) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onCompletion： " + SvCCSegmentPlayerViewBase.this.toString());
            }

            // Reads the callback under the same lock that setISvCCPlayCallback, play and pause
            // use, so the callback cannot be swapped or cleared halfway through this dispatch.
            synchronized (SvCCSegmentPlayerViewBase.this) {


                if (callback != null) {
                    callback.onLoopRestart(SvCCSegmentPlayerViewBase.this);
                }
            }
        }

        @Override
        public boolean onError(IVideoPlayer iplayer, int width, int height) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onError： what = " + width + ",extra=" + height + SvCCSegmentPlayerViewBase.this.toString());
            }

            // Only these codes count as retries. For example, two of them in a row take retryTimes
            // from 0 to 2 and leave retryBeforeReset at 1; isPlaySeekComplete turns false once a
            // fourth one arrives without a prepare in between.
            switch (width) {
                case 3:
                case 4:
                case 10:
                case 31:
                case 20:
                    // 这些错误计入重试次数
                    retryBeforeReset = retryTimes;
                    retryTimes++;
                    break;
            }
            // The callback's answer is what the player gets back as "handled"; with no callback
            // the error is reported as not handled.
            if (callback != null) {
                return callback.shouldOverrideSize(SvCCSegmentPlayerViewBase.this, width, height);
            }
            return false;
        }

        @Override
        public void onPrepared(IVideoPlayer iVideoPlayer) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onPrepared： " + SvCCSegmentPlayerViewBase.this.toString());
            }
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onPrepared mSeekPos： " + seekPos);
            }
            // Muting again after prepare keeps the player silent even if it reset its volume while
            // preparing.
            if (iVideoPlayer != null) {
                iVideoPlayer.setVolume(0f);
            }

            // A successful prepare ends the retry run; the count from before the reset is kept in
            // retryBeforeReset.
            retryBeforeReset = retryTimes;
            retryTimes = 0;
            if (callback != null) {
                callback.onSegmentAdvance(SvCCSegmentPlayerViewBase.this);
            }
        }

        @Override
        public void onStopped(IVideoPlayer iPlayer) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onStopped： " + SvCCSegmentPlayerViewBase.this.toString());
            }
            if (callback != null) {
                callback.onPlayError(SvCCSegmentPlayerViewBase.this);
            }
        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer iVideoPlayer) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onFirstFrameDemux： " + SvCCSegmentPlayerViewBase.this.toString());
            }
            synchronized (SvCCSegmentPlayerViewBase.this) {
                if (callback != null) {
                    callback.onFirstFrame(SvCCSegmentPlayerViewBase.this);
                }
            }
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer iVideoPlayer) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onFirstFrameRender： " + SvCCSegmentPlayerViewBase.this.toString());
            }

            if (callback != null) {
                callback.onPlayViewReady(SvCCSegmentPlayerViewBase.this);
            }
        }

        @Override
        public void onSeekComplete(IVideoPlayer iVideoPlayer) {
            seeking = false;
            if (iVideoPlayer != null) {
                iVideoPlayer.setVolume(0f);
            }
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onSeekComplete： " + SvCCSegmentPlayerViewBase.this.toString());
            }

            // Exceptions thrown by the callback are swallowed, so they never propagate back into
            // the player's event dispatch.
            try {
                if (callback != null) {
                    callback.onLoadingChanged(SvCCSegmentPlayerViewBase.this, true);
                    callback.onPrepared(SvCCSegmentPlayerViewBase.this);
                }
            } catch (Throwable e) {
                // 回调异常忽略
            }
        }
    };
    /**
     * Registered and removed together with playerListener. Surface updates are relayed as
     * onSeekStart, surface destruction as onPlayCompleted and surface availability as onPlayStart.
     */
    private IPlayerView.ISurfaceUpdateListener surfaceUpdateListener = new IPlayerView.ISurfaceUpdateListener() {
        @Override
        public void onSurfaceUpdate() {
            if (callback != null) {
                callback.onSeekStart(SvCCSegmentPlayerViewBase.this);
                // A position update is sent only while the underlying player reports that it is
                // playing.
                if (isPlaying3()) {
                    callback.onProgress(SvCCSegmentPlayerViewBase.this, getPlayPositionMs());
                }
            }
        }

        @Override
        public void onSurfaceDestory() {
            if (callback != null) {
                callback.onPlayCompleted(SvCCSegmentPlayerViewBase.this);
            }
        }

        @Override
        public void onSurfaceAvailable() {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "onSurfaceAvailable： " + SvCCSegmentPlayerViewBase.this.toString());
            }

            if (callback != null) {
                callback.onPlayStart(SvCCSegmentPlayerViewBase.this);
            }
        }
    };


    /**
     * The child texture view is created here, so textureView is non-null once construction
     * finishes.
     */
    public SvCCSegmentPlayerViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextureView(context);
    }

    public SvCCSegmentPlayerViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected SvCCSegTextureView textureView;

    /**
     * startPlayTime is the elapsedRealtime at which the current timed interval began, or 0 when no
     * interval is open; realPlayTime is the sum of all closed intervals in milliseconds.
     */
    protected long startPlayTime;
    protected long realPlayTime;
    protected T currentItem;

    private void initTextureView(Context context) {
        textureView = new SvCCSegTextureView(context, null);
        // The player view fills the parent and is centered in it, with a black background behind
        // it.
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(textureView, lp);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void seekTo(int msec) {
        seekPos = msec;
        seeking = true;
        if (seekPos > 0) {
            textureView.seekTo(msec, 1);
        }
    }

    @Override
    public void setPlaySeekComplete(boolean playSeekComplete) {
        this.playSeekComplete = playSeekComplete;
    }

    @Override
    public boolean isVisible() {
        return playSeekComplete;
    }

    @Override
    public void start() {
        textureView.setPlayerListener(playerListener);

        textureView.setSurfaceUpdateListener(surfaceUpdateListener);
        textureView.prepareAsync();

        stopped = false;
    }

    @Override
    public int getPlayState() {
        if (textureView != null) {
            return textureView.getPlayState();
        }
        return 0;
    }

    /**
     * 设置画布尺寸
     */
    @Override
    public void setVideoSize(int width, int height, int scaleType) {
        if (textureView != null) {
            textureView.setContainerDimen(width, height, scaleType);
        }
    }

    @Override
    public synchronized void play() {
        setVisible(true);
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "onBeforeStartPlay: " + callback + toString());
        }
        if (callback != null) {
            callback.onLoadingChanged(this, false);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "after onBeforeStartPlay: " + callback + toString());
        }

        textureView.setVolume(0f);
        textureView.startPlay();
        accumulatePlayTime();
        markPlayStart();

    }

    /**
     * Queries the underlying player's playing state, unlike isPlaying, which returns a stored
     * flag.
     */
    public boolean isPlaying3() {
        return textureView.isPlaying();
    }

    private void setDataSource(DataSource source) {
        // fileCached is cleared before isReleased runs, so the cache check is done again for the
        // new URL instead of returning a stale true; the result of isReleased is not used here,
        // only the flag it stores. A null source skips loading, but the timing counters are reset
        // either way.
        if (source != null) {
            fileCached = false;
            textureView.setDataSource(getContext().getApplicationContext(), source);
            isReleased();
        }
        resetTimes();
    }

    @Override
    public synchronized void pause() {
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "onBeforeStop: " + callback + toString());
        }
        if (callback != null) {
            callback.onPlayRelease(this);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "after onBeforeStop: " + callback + toString());
        }

        stopped = true;
        hevcDecode = true;
        fileCached = false;
        setNextViewPreCreated(false);
        playSeekComplete = false;
        playSegIndex = -1;
        textureView.stopPlay();
        textureView.setPlayerListener(null);
        textureView.setSurfaceUpdateListener(null);
        currentItem = null;
        setISvCCPlayCallback(null);

        accumulatePlayTime();
    }

    @Override
    public void reset() {
        try {
            if (textureView.isPlaying()) {
                textureView.pausePlay();
            }
        } catch (Throwable t) {
        }
        accumulatePlayTime();
    }

    public long getSVPlayerViewID() {
        // Returns -1 when there is no texture view.
        if (textureView != null) {
            return textureView.getSVPlayerViewID();
        }
        return -1;
    }

    @Override
    public int getPlaySegIndex() {
        return playSegIndex;
    }

    @Override
    public void setSegmentData(int segIndex, T item) {
        if (segIndex != playSegIndex && currentItem != item) {
            retryTimes = 0;
            textureView.releaseSurface();
            textureView.stopPlay();
        }

        playSegIndex = segIndex;
        if (item == null) {
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "setDataSource: " + playSegIndex + toString());
        }
        currentItem = item;
        seekPos = getSeekPosMs(item);
        setDataSource(createDataSource(item));
    }

    @Override
    public void setISvCCPlayCallback(SvCCPlayCallback<T> callback) {
        synchronized (this) {
            this.callback = callback;
        }
    }

    @Override
    public long getPlayPositionMs() {
        if (textureView != null) {
            return textureView.getPlayPositionMs();
        }
        return 0;
    }

    public String getPlayUrl() {
        if (textureView != null) {
            return textureView.getUrl();
        }
        return "";
    }

    @Override
    public boolean isReleased() {
        if (fileCached) {
            return true;
        }
        String url = getPlayUrl();
        if (TextUtils.isEmpty(url)) {
            return fileCached;
        }
        String cachePath = MediaDownload.getDownloadFinishFilePath(url);
        // 判断是否存在
        if (DebugLog.debugEnabled) {
            DebugLog.logDetail(TAG, "mIsFileCached: cachePath=" + cachePath + " isExist=" + FileUtils2.isFileExist(cachePath) + toString());
        }
        fileCached = FileUtils2.isFileExist(cachePath);
        return fileCached;
    }

    @Override
    public boolean isPlaying() {
        return nextViewPreCreated;
    }

    @Override
    public void setNextViewPreCreated(boolean preCreate) {
        this.nextViewPreCreated = preCreate;
    }


    public boolean isHevcDecode() {
        return hevcDecode;
    }

    @Override
    public void setHevcDecode(boolean hevcDecode) {
        this.hevcDecode = hevcDecode;
    }

    @Override
    public boolean isPlaySeekComplete() {
        return retryTimes <= 3;
    }


    protected void resetTimes() {
        startPlayTime = 0;
        realPlayTime = 0;
    }


    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void accumulatePlayTime() {
        // For example, with startPlayTime at 5000 and the clock at 8000, 3000 is added. Setting
        // startPlayTime back to 0 makes a second call add nothing.
        if (startPlayTime > 0) {
            realPlayTime += SystemClock.elapsedRealtime() - startPlayTime;
            startPlayTime = 0;
        }
    }

    protected void markPlayStart() {
        startPlayTime = SystemClock.elapsedRealtime();
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "setStartPlayTime: " + toString());
        }
    }

    /**
     * 获取截至此刻的实际播放时间
     */
    public long getVideoRealPlayTimeMs() {
        // Includes an interval that is still open without closing it, so calling this does not
        // change the running count.
        long realTimeMs = realPlayTime;
        // 如果startPlayTime大于0，说明当前正在播放中
        if (startPlayTime > 0) {
            realTimeMs += SystemClock.elapsedRealtime() - startPlayTime;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "getVideoRealPlayTimeMS: realTimeMs = " + realTimeMs + toString());
        }
        return realTimeMs;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" SCVSPV={");
        builder.append("playSegIndex = ").append(getPlaySegIndex());
        builder.append(", viewID = ").append(getSVPlayerViewID());
        builder.append(", visible = ").append(getVisibility() == View.VISIBLE);
        builder.append(", videoId = ").append(getPlayVideoId());
        builder.append(", playState = ").append(getPlayState());

        builder.append(", isPlaySeekComplete = ").append(isVisible());
        builder.append(", mStartPlayTime = ").append(startPlayTime);
        builder.append(", mVideoRealPlayTime = ").append(realPlayTime);
        builder.append(", seeking = ").append(seeking);
        builder.append(", seekPos = ").append(seekPos);

        builder.append(", startOffset = ").append(getStartOffsetMs());
        builder.append(", segmentDuration = ").append(getSegmentDurationMs());
        builder.append(", playPos = ").append(getPlayPositionMs());

        builder.append(", nextViewPreCreated = ").append(isPlaying());
        builder.append(", isHevcDecode = ").append(isHevcDecode());
        builder.append(", retryBeforeReset = ").append(retryBeforeReset);
        builder.append(", retryTimes = ").append(retryTimes);
        builder.append(", isFileCached = ").append(fileCached);
        builder.append(", playUrl = ").append(getPlayUrl());
        builder.append("}");
        return builder.toString();
    }


    /**
     * Supplies the start position stored in seekPos when an item is loaded.
     */
    protected abstract int getSeekPosMs(T item);

    /**
     * Builds the source that setDataSource hands to the texture view; returning null leaves the
     * previous source in place.
     */
    protected abstract DataSource createDataSource(T item);

    @Override
    public View getHoldView() {
        return this;
    }
}
