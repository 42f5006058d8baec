/*
 * Loops one short-video segment inside a RelativeLayout that also holds a cover image. After
 * setDataSource, prepareAsync creates or reuses a play view, sizes it to this layout and starts it
 * with the shared playCallback; if the layout has no size yet, it waits for a layout pass. That
 * callback forwards every event to an optional delegate. It also posts prepare, loop-restart,
 * segment-advance and view-ready events to PlayHandler, which calls back into the manager to start
 * play, seek back to startPosition or drop older play views. When setSegmentRange has set a range,
 * scheduleNextSwitch uses an Rx timer to seek back to the range start. release, also run on
 * detach, tears down the timer, the layout listener and pending messages.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.view.SvCCSegmentPlayerViewWrapper;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.shortvideo.widget.FirstFrameImageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @说明:  短视频的loop播放管理器 不需要activity回调
 */
public class SvLoopPlayerManager extends RelativeLayout implements PlayViewFactory<SvCCSegmentVideoInfo> {
    /**
     * Message codes dispatched by PlayHandler.handleMessage; playCallback posts them with the
     * reporting play view as obj.
     */
    private static final int MSG_PREPARE = 2;
    private static final int MSG_LOOP_RESET = 3;
    private static final int MSG_ADVANCE_SEG = 4;
    private static final int MSG_START_PLAY = 5;
    private static final int MSG_PLAY_VIEW_READY = 6;

    private PlayListener playListener;
    private boolean paused;
    /**
     * Resource passed to Glide as the placeholder while the cover loads.
     */
    private int defaultCoverBg = 0;
    private boolean userVisibleHint;

    public void setDefaultCoverBg(int defaultCoverBg) {
        this.defaultCoverBg = defaultCoverBg;
    }

    /**
     * Runs on MSG_PLAY_VIEW_READY. It removes the hold views of child play views other than the
     * one that reported ready, then hides the cover so the video shows.
     */
    private void removeOtherPlayViews(SvCCPlayView<SvCCSegmentVideoInfo> holdView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SvCCPlayView && child != holdView) {
                removeView(((SvCCPlayView<?>) child).getHoldView());
            }
        }
        hideCover();
    }

    /**
     * getLoopCount feeds playCallback.getLoopCount and so decides what advanceSegment does;
     * onCoverLoadFailed is called when Glide fails to load the cover.
     */
    public interface PlayListener {
        int getLoopCount();

        void onCoverLoadFailed();
    }

    private SvCCPlayView<SvCCSegmentVideoInfo> playView;
    /**
     * Shared by every play view this manager starts. Each override keeps the delegate call through
     * super and then posts a message, so the manager reacts on the handler's thread in arrival
     * order.
     */
    private DefaultPlayCallback<SvCCSegmentVideoInfo> playCallback = new DefaultPlayCallback<SvCCSegmentVideoInfo>() {
        @Override
        public void onSegmentAdvance(SvCCPlayView<SvCCSegmentVideoInfo> holdView) {
            super.onSegmentAdvance(holdView);
            handler.obtainMessage(MSG_ADVANCE_SEG, holdView).sendToTarget();
        }

        @Override
        public void onLoopRestart(SvCCPlayView<SvCCSegmentVideoInfo> holdView) {
            super.onLoopRestart(holdView);
            handler.obtainMessage(MSG_LOOP_RESET, holdView).sendToTarget();
        }

        @Override
        public void onPrepared(SvCCPlayView<SvCCSegmentVideoInfo> holdView) {
            super.onPrepared(holdView);
            handler.obtainMessage(MSG_PREPARE, holdView).sendToTarget();
        }

        @Override
        public void onPlayCompleted(SvCCPlayView<SvCCSegmentVideoInfo> holdView) {
            super.onPlayCompleted(holdView);
        }

        @Override
        public void onPlayViewReady(SvCCPlayView<SvCCSegmentVideoInfo> holdView) {
            super.onPlayViewReady(holdView);
            handler.obtainMessage(MSG_PLAY_VIEW_READY, holdView).sendToTarget();
        }

        // With no PlayListener this falls back to 0 from DefaultPlayCallback, which makes
        // advanceSegment restart through startPlay instead of seeking.
        @Override
        public int getLoopCount() {
            return playListener != null ? playListener.getLoopCount() : super.getLoopCount();
        }
    };
    private SvCCSegmentVideoInfo dataSource;
    private ViewTreeObserverRegister layoutRegister;
    private FirstFrameImageView coverView;
    private int lastWidth;
    private int lastHeight;
    private Handler handler;
    /**
     * Millisecond position the range timer measures from; it is updated on each seek made here, by
     * pausePlayback and by advanceSegment.
     */
    private int currentPosition;
    private Subscription timerSubscription;
    private Bitmap coverBitmap = null;
    /**
     * When false, scheduleNextSwitch neither schedules nor seeks, so looping is left to the play
     * view's own callbacks.
     */
    private boolean innerClock = true;//是否自定义时钟
    /**
     * Both default to -1, so startPosition < endPosition fails and no range looping happens until
     * setSegmentRange accepts a range.
     */
    private int startPosition = -1;
    private int endPosition = -1;

    public SvLoopPlayerManager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvLoopPlayerManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The cover is added first and play views are later inserted at index 0, so the cover stays
     * above them until it is hidden. The handler is bound to the looper of the thread that builds
     * this view.
     */
    private void initViews() {
        coverView = new FirstFrameImageView(getContext());
        LayoutParams pl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pl1.addRule(CENTER_IN_PARENT);
        addView(coverView, pl1);
        handler = new PlayHandler(this);
    }

    /**
     * The range is accepted only when dataSource is set, start does not pass the segment duration
     * and start < end; otherwise the old range stays. end is clamped to the duration: with a
     * duration of 10000, (2000, 15000) gives 2000..10000.
     */
    public void setSegmentRange(int start, int end) {
        if (dataSource != null && start <= dataSource.getSegmentDuration() && start < end) {
            this.startPosition = start;
            this.endPosition = (int) Math.min(dataSource.getSegmentDuration(), end);
        }
    }

    /**
     * 设置数据，在prepare前必须调用
     *
     * @param dataSource
     */
    public void setDataSource(SvCCSegmentVideoInfo dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Only the delegate changes; the shared playCallback stays attached to the play views. Passing
     * null detaches the delegate, after which canAutoPlay reports false.
     */
    public void setSvCCPlayCallback(SvCCPlayCallback<SvCCSegmentVideoInfo> playCallback) {
        if (this.playCallback != null) {
            this.playCallback.setDelegate(playCallback);
        }
    }

    /**
     * Any earlier timer is cancelled first, so at most one is pending. Inside the range it waits
     * endPosition - currentPosition ms: with range 2000..5000 at position 3000 it fires after 2000
     * ms, then resets and seeks to 2000. Outside the range it resets and seeks at once.
     */
    private void scheduleNextSwitch() {
        SubscriptionUtils.unsubscribe(timerSubscription);
        if (startPosition < endPosition) {//再次播放
            if (innerClock) {
                if (currentPosition >= startPosition && currentPosition < endPosition) {//不需要重启
                    timerSubscription = Observable.timer(endPosition - currentPosition, TimeUnit.MILLISECONDS).observeOn(Schedulers.io())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    // The timer emits on an io thread. Posting to the handler
                                    // moves the reset and seek back to the handler's looper, and
                                    // readiness is checked again there because playback may have
                                    // stopped in the meantime.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isPlaybackReady()) {
                                                playView.reset();
                                                // With no positive start, the seek goes to 1 rather
                                                // than 0.
                                                if (startPosition > 0) {
                                                    currentPosition = startPosition;
                                                    playView.seekTo(startPosition);
                                                } else {
                                                    currentPosition = 1;
                                                    playView.seekTo(1);
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                } else {//立马seek
                    if (isPlaybackReady()) {
                        playView.reset();
                        // A start of 0 maps to 1, as in the timer branch; a negative start leaves
                        // the view reset with no seek.
                        if (startPosition == 0) {
                            currentPosition = 1;
                            playView.seekTo(1);
                        } else if (startPosition > 0) {
                            currentPosition = startPosition;
                            playView.seekTo(startPosition);
                        }
                    }
                }
            }
        }
    }

    public void setInnerClock(boolean repeatInner) {
        this.innerClock = repeatInner;
    }

    private void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
    }

    private void showCover() {
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }

    private void cancelTimer() {
        SubscriptionUtils.unsubscribe(timerSubscription);
    }

    /**
     * Returns false while paused, when the callback refuses autoplay (for example with no
     * delegate), or when the player state is outside 2..5. If the layout has no size yet, play
     * waits for the next global layout, and only one such listener is kept. In that case true is
     * still returned and the range timer is scheduled at once.
     */
    public boolean startPlay() {
        if (paused) {
            return false;
        }
        if (playCallback == null || !playCallback.canAutoPlay()) {
            return false;
        }
        if (isPlaybackReady()) {
            DebugLog.log("jdoe", "startPlay");
            int parentWidth = getMeasuredWidth();
            int parentHeight = getMeasuredHeight();
            if (parentWidth > 0 && parentHeight > 0) {
                playView.setVideoSize(3, parentWidth, parentHeight);
                playView.play();
            } else {
                if (layoutRegister == null) {
                    layoutRegister = new ViewTreeObserverRegister();
                    layoutRegister.observe(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int parentWidth = getMeasuredWidth();
                            int parentHeight = getMeasuredHeight();
                            playView.setVideoSize(3, parentWidth, parentHeight);
                            playView.play();
                            layoutRegister.destroy();
                            layoutRegister = null;
                        }
                    });
                }
            }
            scheduleNextSwitch();
            return true;
        }
        return false;
    }


    /**
     * Resets rather than pauses the view, and saves its position so a later scheduleNextSwitch
     * times the rest of the range from there. The range timer is cancelled.
     */
    public void pausePlayback() {
        if (playView != null) {
            playView.reset();
            currentPosition = (int) playView.getPlayPositionMs();
        }
        cancelTimer();
    }

    /**
     * Unlike pausePlayback, this leaves the range timer and currentPosition untouched.
     */
    public void stop() {
        if (playView != null) {
            playView.pause();
        }
    }

    public boolean isPlaybackReady() {
        return isPlayerActive();
    }

    /**
     * The cover counts as a child. With the cover and one play view, a new view is created at
     * index 0; with three or more children, the view at index 0 is reused if it is a play view.
     * The previous view is only paused here; removeOtherPlayViews drops it once the new one
     * reports ready.
     */
    public void prepareAsync(final boolean delay) {
        if (playView != null) {
            playView.pause();
        }
        if (getChildCount() < 3) {
            playView = createPlayView();
        } else {
            if (getChildAt(0) instanceof SvCCPlayView) {
                playView = (SvCCPlayView<SvCCSegmentVideoInfo>) getChildAt(0);
            } else {
                playView = createPlayView();
            }
        }
        // Without dataSource nothing is started, even though a new view may already have been
        // added.
        if (playView == null || dataSource == null) return;
        final int parentWidth = getMeasuredWidth();
        final int parentHeight = getMeasuredHeight();
        if (parentWidth > 0 && parentHeight > 0) {
            if (DebugLog.isDebug()) {
                DebugLog.log("SvLoopPlayerManager", "prepareAsync direct parentWidth:" + parentWidth + " parentHeight:" + parentHeight);
            }
            playView.setVideoSize(3, parentWidth, parentHeight);
            playView.setISvCCPlayCallback(playCallback);
            playView.setSegmentData(-1, dataSource);
            playView.start();
        } else {
            if (layoutRegister != null) {
                layoutRegister.destroy();
                layoutRegister = null;
            }
            if (layoutRegister == null) {
                layoutRegister = new ViewTreeObserverRegister();
                layoutRegister.observe(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int parentWidth = getMeasuredWidth();
                        int parentHeight = getMeasuredHeight();
                        if (DebugLog.isDebug()) {
                            DebugLog.log("SvLoopPlayerManager", "prepareAsync onGlobalLayout: parentWidth:" + parentWidth + " parentHeight:" + parentHeight
                                    + " delay:" + delay);
                        }
                        playView.setVideoSize(3, parentWidth, parentHeight);
                        playView.setISvCCPlayCallback(playCallback);
                        long delayTime = 0;
                        // delay adds 500 ms between sizing the view and handing it the data to
                        // start; the direct path never waits.
                        if (delay) {
                            delayTime = 500;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playView.setSegmentData(-1, dataSource);
                                playView.start();
                            }
                        }, delayTime);
                        // The listener is one-shot and destroys itself after the first layout
                        // pass.
                        layoutRegister.destroy();
                        layoutRegister = null;
                    }
                });
            }
        }
    }

    /**
     * Runs on every measure and stops when the same cover URL is already shown at the same size. A
     * cached bitmap of the same cover is only rescaled, never reloaded.
     */
    private void updateCover(int width, int height) {
        if (coverView == null) {
            return;
        }
        if (dataSource == null) {
            return;
        }
        if (TextUtils.isEmpty(dataSource.getPlayCover())) {
            return;
        }
        if (width == 0 || height == 0) {
            return;
        }
        String cover = dataSource.getPlayCover();
        Object tag = coverView.getTag();
        if (tag != null && TextUtils.equals(cover, tag.toString())) {//同一张图，同样大小，不需要更新
            if (lastWidth == width && lastHeight == height) {
                return;
            }
        }
        // A different URL discards the cached bitmap, so the old image is not rescaled in its
        // place.
        if (tag == null || !TextUtils.equals(cover, tag.toString())) {
            coverBitmap = null;
        }
        coverView.setTag(cover);
        lastWidth = width;
        lastHeight = height;
        if (coverBitmap != null) {
            coverView.applyResizeMode(3, width, height, coverBitmap.getWidth(), coverBitmap.getHeight());
            coverView.setImageBitmap(coverBitmap);
        } else {
            // Glide is asked for half the view size, so 1080x1920 becomes 540x960. applyResizeMode
            // still gets the full view size together with the bitmap's real size.
            int requestWidth = width / 2;
            int requestHeight = height / 2;
            Glide.with(getContext()).load(cover).asBitmap().placeholder(defaultCoverBg).override(requestWidth, requestHeight)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(coverView) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    onBitmapLoaded(resource, glideAnimation);
                }

                public void onBitmapLoaded(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    coverView.applyResizeMode(3,
                            width, height, resource.getWidth(), resource.getHeight());
                    coverView.setImageBitmap(resource);
                    // Kept so a later measure at a new size only rescales it, without a new
                    // request.
                    coverBitmap = resource;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    if (playListener != null) {
                        playListener.onCoverLoadFailed();
                    }
                }
            });
        }
    }

    public SvCCPlayView<SvCCSegmentVideoInfo> getCurPlayView() {
        return playView;
    }

    /**
     * Each call builds a new wrapper and inserts its hold view at index 0, filling the layout
     * beneath the cover and any earlier children.
     */
    @Override
    public SvCCPlayView<SvCCSegmentVideoInfo> createPlayView() {
        SvCCPlayView<SvCCSegmentVideoInfo> playView = new SvCCSegmentPlayerViewWrapper(getContext());
        LayoutParams pl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pl.addRule(CENTER_IN_PARENT);
        ViewParent parent = playView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(playView.getHoldView());
        }
        View v = playView.getHoldView();
        v.setVisibility(View.VISIBLE);
        addView(v, 0, pl);
        return playView;
    }

    public void setPlayListener(SvLoopPlayerManager.PlayListener playListener) {
        this.playListener = playListener;
    }

    public int getCurPlaySegment() {
        return 0;
    }

    public void setDataSource(List<SvCCSegmentVideoInfo> datas) {
    }

    /**
     * Holds the manager weakly so queued messages do not keep a discarded view alive; once it is
     * collected, messages are dropped.
     */
    static class PlayHandler extends Handler {
        private WeakReference<SvLoopPlayerManager> managerRef;

        public PlayHandler(SvLoopPlayerManager playManager) {
            managerRef = new WeakReference<>(playManager);
        }

        @Override
        public void handleMessage(Message msg) {
            SvLoopPlayerManager playManager = managerRef.get();
            if (playManager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ADVANCE_SEG://进度前进一个片段时
                    playManager.advanceSegment();
                    break;
                case MSG_PREPARE://准备好时
                    playManager.startOnPrepared();
                    break;
                case MSG_LOOP_RESET://循环重开时
                    playManager.restartSegment();
                    break;
                case MSG_START_PLAY:
                    playManager.showCoverAgain();
                    break;
                case MSG_PLAY_VIEW_READY:
                    // msg.obj is the play view that sent onPlayViewReady.
                    playManager.removeOtherPlayViews((SvCCPlayView<SvCCSegmentVideoInfo>) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * With a positive loop count, it seeks to startPosition plus that count: a start of 2000 and 3
     * loops seek to 2003. Otherwise it rewinds currentPosition and calls startPlay, which may
     * refuse when paused or not ready.
     */
    private void advanceSegment() {
        if (playCallback != null) {
            int loopCount = playCallback.getLoopCount();
            if (loopCount > 0) {
                if (playView != null) {
                    currentPosition = startPosition + loopCount;
                    playView.seekTo(currentPosition);
                }
            } else {
                currentPosition = startPosition;
                startPlay();
            }
        }
    }

    private void startOnPrepared() {
        startPlay();
    }

    /**
     * Seeks back to startPosition only while the delegate allows autoplay.
     */
    private void restartSegment() {
        if (playCallback != null && playCallback.canAutoPlay()) {//播放结束，重新开始
            if (playView != null) {
                currentPosition = startPosition;
                playView.seekTo(startPosition);
            }
        }
    }

    private void showCoverAgain() {
        showCover();
    }

    /**
     * Uses the spec sizes rather than the measured ones, so the cover follows the size the parent
     * offers; updateCover skips zero sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        updateCover(width, height);
    }

    public void setUserVisibleHint(boolean userVisibleHint) {
        this.userVisibleHint = userVisibleHint;
    }

    /**
     * While true, startPlay refuses, including the start triggered by the prepared message.
     * Clearing the flag does not start playback by itself.
     */
    public void setPause(boolean paused) {
        this.paused = paused;
    }

    /**
     * setSvCCPlayCallback(null) detaches the delegate while playCallback is kept for reuse.
     * Afterwards startPlay returns false and the restart path does nothing until a delegate is set.
     */
    public void release() {
        stop();
        setSvCCPlayCallback(null);
        dataSource = null;
        lastWidth = 0;
        lastHeight = 0;
        SubscriptionUtils.unsubscribe(timerSubscription);
        if (layoutRegister != null) {
            layoutRegister.destroy();
            layoutRegister = null;
        }
        // Drops every queued message and runnable on the handler, including a delayed start from
        // prepareAsync and a pending timer seek.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Play states 2 to 5 inclusive count as playable; anything else makes startPlay, the range
     * timer and playSegment treat the player as not ready.
     */
    private boolean isPlayerActive() {//播放器是否处于可播放状态
        return playView != null && playView.getPlayState() >= 2
                && playView.getPlayState() <= 5;
    }

    public void pause() {
        if (playView != null) {
            playView.pause();
        }
    }

    /**
     * On a ready player this seeks directly, with 0 mapped to 1. Otherwise it stores the position
     * as startPosition and prepares without delay, so the stored start becomes the target for
     * advanceSegment and restartSegment.
     */
    public void playSegment(int segPosition) {
        if (isPlaybackReady()) {
            if (segPosition == 0) {
                playView.seekTo(1);
            } else {
                playView.seekTo(segPosition);
            }
        } else {
            startPosition = segPosition;
            prepareAsync(false);
        }
    }
}
