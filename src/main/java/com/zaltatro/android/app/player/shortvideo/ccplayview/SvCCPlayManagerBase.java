/*
 * Shows one segment of a media list at a time while the next segment loads in a hidden view,
 * alternating between views kept in canUsePlayViews. The tail of that list is the current view and
 * the entry before it is the next view. Missing views are created and put at the front, and
 * recycling moves the old current view to the front, so after a switch the former next view sits
 * at the tail. Progress on a hidden view of the current segment triggers preparing the next
 * segment. Prepared, segment-advance and loop-restart events are posted to PlayHandler so that
 * switching runs on its looper. Subclasses decide segment order and cover preloading, and
 * setDataSource must supply the list before any segment can be prepared.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.svplayer.api.MediaDownload;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 多媒体播放管理服务
 * 1) 采用两个播放view的ping-pong切换逻辑
 * 2) 根据播放进度在合适的时机预启动下一分段
 */

public abstract class SvCCPlayManagerBase<T> extends RelativeLayout implements PlayViewFactory<T> {
    /**
     * Wraps the callback given to setSvCCPlayCallback; the overrides below add switching logic
     * before or after passing each event to it.
     */
    protected DelegatingPlayCallback<T> playListener;
    /**
     * Called from preparePlayView only when isPreload is true.
     */
    protected abstract void preloadCover(T tSlice, int segIndex);
    /**
     * Gives the segment to play after current; used both to choose the preload target and to
     * advance currentSegment.
     */
    protected abstract int getNextSegmentIndex(int current);

    /**
     * These two flags gate startCurrentPlay only; playNextSegment and handleSeekComplete call play
     * without checking them.
     */
    private boolean isVisibleToUser;
    private boolean isPaused;
    private List<T> segments;//数据源
    /**
     * -1 until playNextSegment first advances it through getNextSegmentIndex.
     */
    private int currentSegment = -1;//当前播放的分段

    /**
     * Ordered queue of attached views: index size-1 is the current view and size-2 the next.
     */
    private LinkedList<SvCCPlayView<T>> canUsePlayViews;
    /**
     * Built in init with the no-argument constructor, so messages run on the looper of the thread
     * that constructs this view.
     */
    private Handler handler;

    public SvCCPlayManagerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        playListener = new DelegatingPlayCallback<T>() {
            @Override
            public void onProgress(SvCCPlayView<T> playView, long positionInMs) {
                if (DebugLog.isTraceEnabled()) {
                    DebugLog.debug("SvCCPlayManagerBase", "onPlayPosition: " + playView.toString());
                }
                // Visible views are only forwarded; preloading is driven by a hidden view of the
                // current segment that is not playing.
                if (playView.isVisible()) {
                    super.onProgress(playView, positionInMs);
                    return;
                }
                if (playView.getPlaySegIndex() == currentSegment && !playView.isPlaying()) {
                    // There is nothing to preload, so the view is only marked and the delegate
                    // gets no progress for this tick.
                    if (isLastSegment(currentSegment)) {
                        playView.setNextViewPreCreated(true);
                        return;
                    }
                    // Example: offset 2000, position 12000, duration 30000 give progress 10000 and
                    // half 15000. isNearEnd holds when at most 3000 ms remain, which is not the
                    // case here (30000 - 10000 = 20000).
                    long playProgress = positionInMs - playView.getStartOffsetMs();
                    long halfDuration = playView.getSegmentDurationMs() / 2;
                    boolean isNearEnd = playView.getSegmentDurationMs() - playProgress <= 3000 ? true : false;
                    // A released view prepares the next segment whatever its position.
                    if (playProgress > halfDuration || isNearEnd || playView.isReleased()) {
                        SvCCPlayView<T> nextView = getNextPlayView();
                        int nextSegment = getNextSegmentIndex(currentSegment);
                        // Skipped when the next view already holds that segment or is on screen,
                        // so repeated ticks prepare it only once.
                        if (nextView.getPlaySegIndex() != nextSegment && !nextView.isVisible()) {
                            if (DebugLog.isTraceEnabled()) {
                                DebugLog.debug("SvCCPlayManagerBase", "prepare nextPlayView = " + getDebugInfo(playView));
                            }
                            preparePlayView(nextView, nextSegment, true);
                            playView.setNextViewPreCreated(true);
                        }
                    }
                }
                // Also reached by hidden views of other segments and by views that are already
                // playing.
                super.onProgress(playView, positionInMs);
            }

            @Override
            public void onSegmentAdvance(SvCCPlayView<T> playView) {
                super.onSegmentAdvance(playView);
                // The delegate sees this event before the handler does; onLoopRestart and
                // onPrepared post first and notify the delegate second.
                handler.obtainMessage(PLAY_MSG_SEG_ADVANCE, playView).sendToTarget();
            }

            @Override
            public void onLoopRestart(SvCCPlayView<T> playView) {
                handler.obtainMessage(PLAY_MSG_LOOP_RESTART, playView).sendToTarget();
                super.onLoopRestart(playView);
            }

            @Override
            public void onPrepared(SvCCPlayView<T> playView) {
                handler.obtainMessage(PLAY_MSG_PREPARED, playView).sendToTarget();
                super.onPrepared(playView);
            }

            @Override
            public boolean shouldOverrideSize(SvCCPlayView<T> playView, int width, int height) {
                boolean needOverride = super.shouldOverrideSize(playView, width, height);
                onPlayerError(playView, width, height);
                return needOverride;
            }
        };
        init(context);
    }

    public SvCCPlayManagerBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * True only when the user can see the view, it is not paused, and the current view is in
     * states 2 to 4, in which case play is called.
     */
    public boolean startCurrentPlay() {
        if (isVisibleToUser && !isPaused) {
            SvCCPlayView<T> curPlayView = getCurPlayView();
            if (isPlayingState(curPlayView)) {
                curPlayView.play();
                return true;
            }
        }
        return false;
    }

    /**
     * The tail of the queue; a view is created and attached when none exists.
     */
    public SvCCPlayView<T> getCurPlayView() {
        return getPlayViewByOffset(1);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    public void setPause(boolean isPause) {
        this.isPaused = isPause;
    }

    public int getCurPlaySegment() {
        return this.currentSegment;
    }

    /**
     * Removes any inflated children and attaches one view, so the queue starts with a single
     * current view.
     */
    private void init(Context context) {
        handler = new PlayHandler(this);
        canUsePlayViews = new LinkedList<>();
        removeAllViews();
        attachIdleView();
    }

    /**
     * A null or empty list is ignored and the earlier list stays; the reference is stored, not
     * copied.
     */
    public void setDataSource(List<T> medias) {
        if (CollectionUtils.isEmpty(medias)) {
            return;
        }
        this.segments = medias;
    }

    /**
     * States 2 through 4 inclusive count as playable; a null view never does.
     */
    private boolean isPlayingState(SvCCPlayView playView) {
        boolean result = playView != null && playView.getPlayState() >= 2
                && playView.getPlayState() <= 4;
        return result;
    }


    /**
     * Only the delegate changes; the wrapping listener already bound to views stays the same.
     */
    public void setSvCCPlayCallback(SvCCPlayCallback<T> c) {
        if (playListener != null) {
            playListener.setDelegate(c);
        }
    }

    /**
     * Delegates to createPlayView on each call.
     */
    private synchronized SvCCPlayView<T> acquireIdleView() {
        return createPlayView();
    }

    private static final int PLAY_MSG_RELEASE = 1;
    private static final int PLAY_MSG_PREPARED = 2;
    private static final int PLAY_MSG_LOOP_RESTART = 3;
    private static final int PLAY_MSG_SEG_ADVANCE = 4;

    /**
     * Static with a weak reference, so pending messages do not keep the layout alive; messages for
     * a collected manager are dropped.
     */
    static class PlayHandler extends Handler {
        private WeakReference<SvCCPlayManagerBase> playManagerRef;

        public PlayHandler(SvCCPlayManagerBase base) {
            playManagerRef = new WeakReference<>(base);
        }

        @Override
        public void handleMessage(Message msg) {
            SvCCPlayManagerBase base = playManagerRef.get();
            if (base == null) {
                return;
            }
            switch (msg.what) {
                case PLAY_MSG_RELEASE:
                    base.releaseCurSegmentView();
                    break;
                case PLAY_MSG_PREPARED:
                    // Both prepared and segment-advance end in handleSeekComplete; msg.what is
                    // passed only for logging.
                    base.handleSeekComplete((SvCCPlayView) msg.obj, msg.what);
                    break;
                case PLAY_MSG_LOOP_RESTART:
                    base.onPlayCompletion((SvCCPlayView) msg.obj);
                    break;
                case PLAY_MSG_SEG_ADVANCE:
                    base.handleSeekComplete((SvCCPlayView) msg.obj, msg.what);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Recycling runs later on the handler's looper, after the current call has returned.
     */
    private synchronized void postRelease() {
        handler.obtainMessage(PLAY_MSG_RELEASE)
                .sendToTarget();
    }

    /**
     * With one view there is nothing to fall back to, so nothing happens. Otherwise the tail view
     * is reset, paused, hidden and moved to the front. Example: [A, B] with B current becomes [B,
     * A], so A is current and B is the spare.
     */
    private synchronized void releaseCurSegmentView() {
        //彻底解除当前view的绑定
        if (getCanUseCount() > 1) {
            SvCCPlayView<T> curPlayView = getCurPlayView();
            if (curPlayView != null) {
                if (DebugLog.isTraceEnabled()) {
                    DebugLog.debug("SvCCPlayManagerBase", "releaseCurSegmentPlayView: " + getDebugInfo(curPlayView));
                }
                //移到队首，作为隐藏的备用view
                curPlayView.reset();
                curPlayView.pause();
                curPlayView.setVisible(false);
                canUsePlayViews.remove(curPlayView);
                canUsePlayViews.add(0, curPlayView);
            }
        }
    }

    /**
     * Identity check against the tail view; getCurPlayView may attach a new view when the queue is
     * empty.
     */
    protected synchronized boolean isCurrentView(SvCCPlayView<T> playView) {
        if (playView != null) {
            return (getCurPlayView() == playView);
        } else {
            return false;
        }
    }

    /**
     * Here "ready" means only visible; handleSeekComplete treats a visible view as the one to
     * show.
     */
    protected synchronized boolean isViewReady(SvCCPlayView<T> playView) {
        if (playView != null) {
            return playView.isVisible();
        } else {
            return false;
        }
    }

    /**
     * The view goes to child index 0, drawn beneath the existing children, and to the front of the
     * queue, so it becomes the next view once one view already exists.
     */
    private synchronized SvCCPlayView<T> attachIdleView() {
        SvCCPlayView<T> playView = acquireIdleView();
        if (playView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT);
            //先从原父布局移除，再添加
            ViewGroup viewParent = (ViewGroup) playView.getParent();
            if (viewParent != null) {
                viewParent.removeView(playView.getHoldView());
            }
            View view = playView.getHoldView();
            view.setVisibility(VISIBLE);
            addView(view, 0, params);
            canUsePlayViews.add(0, playView);
        }
        return playView;
    }


    private synchronized int getCanUseCount() {
        return canUsePlayViews.size();
    }

    /**
     * 取下一顺序播放的playview
     *
     * @return playview
     */
    protected synchronized SvCCPlayView<T> getNextPlayView() {
        return getPlayViewByOffset(2);
    }

    /**
     * 按从队尾起的偏移取playview，偏移只能为1（当前）或2（下一个），不足时创建新的
     *
     * @param offset 1 或 2，其他值按 1 处理
     * @return playview
     */

    private synchronized SvCCPlayView<T> getPlayViewByOffset(int offset) {
        // Example: with 3 views, offset 2 gives index 1; with 1 view it gives -1, so a new view is
        // attached at the front and returned, growing the queue to 2.
        int natualOffset = offset;
        if (offset != 1 && offset != 2) {
            natualOffset = 1;
        }
        int viewOffset = getCanUseCount() - natualOffset;
        if (viewOffset >= 0) {
            SvCCPlayView<T> playView = canUsePlayViews.get(viewOffset);
            // Only a null entry fails this check, and it falls through to attaching a new view.
            if (playView instanceof SvCCPlayView) {
                return playView;
            }
        }
        return attachIdleView();
    }

    /**
     * An out-of-range index or a missing list gives null, which preparePlayView treats as nothing
     * to do.
     */
    protected synchronized T getSegmentData(int segmentIndex) {
        if (segments != null && segmentIndex <= segments.size() - 1 && segmentIndex >= 0) {
            return segments.get(segmentIndex);
        }
        return null;
    }

    /**
     * Binds playListener before the data and start so this load reports through it. The view
     * starts only if playListener exists and shouldRetryOnError returns true; otherwise it stays
     * bound but idle.
     */
    protected synchronized void preparePlayView(SvCCPlayView<T> playView, int segmentIndex, boolean isPreload) {

            T segment = getSegmentData(segmentIndex);
            if (playView == null || segment == null) {
                return;
            }
            playView.setISvCCPlayCallback(playListener);
            playView.setSegmentData(segmentIndex, segment);
            if (isPreload) {
                if (DebugLog.isTraceEnabled()) {
                    DebugLog.debug("SvCCPlayManagerBase", "preloadSegmentCover index= " + segmentIndex);
                }
                preloadCover(segment, segmentIndex);
            }
            boolean result = playListener != null && playListener.shouldRetryOnError(playView, segmentIndex, isPreload);
            if (result) {
                playView.start();
                if (DebugLog.isTraceEnabled()) {
                    DebugLog.debug("SvCCPlayManagerBase", "prepareSegmentPlayView = " + getDebugInfo(playView));
                }
            }

    }


    /**
     * Advances currentSegment first. If the next view is already in states 2 to 4, it plays it,
     * swaps visibility and posts recycling of the old view. Otherwise it marks the next view
     * seek-complete and loads the new segment in it without changing visibility.
     */
    protected synchronized void playNextSegment() {
        SvCCPlayView<T> nextView = getNextPlayView();
        nextView.getPlaySegIndex();
        int oldSegment = currentSegment;
        currentSegment = getNextSegmentIndex(currentSegment);
        if (isPlayingState(nextView)) {
            if (DebugLog.isTraceEnabled()) {
                DebugLog.debug("SvCCPlayManagerBase", "playNextSegment ready start: ");
            }

            nextView.play();
            swapVisibleViews();
            // getCurPlayView still returns the old view here, because the release that reorders
            // the queue is only posted.
            notifySegmentChanged(getCurPlayView(), nextView, oldSegment, currentSegment);
            postRelease();
        } else {
            nextView.setPlaySeekComplete(true);
            preparePlayView(nextView, currentSegment, false);
            notifySegmentChanged(getCurPlayView(), nextView, oldSegment, currentSegment);
        }
        if (DebugLog.isTraceEnabled()) {
            DebugLog.debug("SvCCPlayManagerBase", "playNextSegment = " + getDebugInfo(nextView));
        }

    }

    /**
     * Codes 3, 4, 10 and 31 reload the same segment, and code 20 turns off HEVC decoding, each
     * only while the view's seek-complete flag is set; other codes are only logged.
     */
    protected void onPlayerError(SvCCPlayView<T> playView, int what, int extra) {
        if (DebugLog.enabled) {
            DebugLog.info("SvCCPlayManagerBase", "onPlayerError: what=" + what + " extra=" + extra + getDebugInfo(playView));
        }
        switch (what) {
            case 3:
            case 4:
            case 31:
            case 10:
                if (playView.isPlaySeekComplete()) {
                    preparePlayView(playView, playView.getPlaySegIndex(), false);
                }
                break;
            case 20:
                if (playView.isPlaySeekComplete()) {
                    playView.setHevcDecode(false);
                }
                break;
        }
    }

    /**
     * False when there are no segments, so onProgress then treats every segment as having a
     * successor.
     */
    public synchronized boolean isLastSegment(int index) {
        if (segments != null && segments.size() > 0) {
            return index == (segments.size() - 1);
        }
        return false;
    }

    public synchronized int getSegmentCount() {
        return segments != null ? segments.size() : 0;
    }

    public String getDebugInfo(SvCCPlayView playView) {

        return " SCVPM={" +
                ",mIsVisibleToUser = " + isVisibleToUser +
                ",isPause=" + isPaused +
                ",curSegment=" + currentSegment +
                ",getPlayViewCount=" + getChildCount() +
                ",segmentCount=" + getSegmentCount() +
                ((playView != null) ? ",playView=" + playView.toString() : " ") +
                "}";
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Only visibility changes here; releaseCurSegmentView fixes the queue order afterwards.
     */
    private void swapVisibleViews() {
        SvCCPlayView<T> curPlayView = getCurPlayView();
        SvCCPlayView<T> nextPlayView = getNextPlayView();
        curPlayView.setVisible(false);
        nextPlayView.setVisible(true);
    }


    protected synchronized void notifySegmentChanged(SvCCPlayView<T> lastVN, SvCCPlayView<T> vN, int lastSegmentIndex, int segmentIndex) {
        if (DebugLog.isTraceEnabled()) {
            DebugLog.debug("SvCCPlayManagerBase", "oldSegmentIndex=" + lastSegmentIndex + ",newSegmentIndex=" + segmentIndex);
        }
        if (playListener != null) {
            playListener.onPlayViewSwitch(lastVN, vN, lastSegmentIndex, segmentIndex);
        }
    }


    /**
     * The pause happens whether or not the segment advances; only the current view, with the
     * delegate's consent, moves to the next segment.
     */
    private void onPlayCompletion(SvCCPlayView<T> playView) {
        //需要降低当前的播放状态
        playView.pause();
        if (isCurrentView(playView) && playListener != null && playListener.shouldSkipSegment(playView)) {
            if (DebugLog.isTraceEnabled()) {
                DebugLog.debug("SvCCPlayManagerBase", "onCompletion = " + getDebugInfo(playView));
            }
            playNextSegment();
        }
    }


    /**
     * A visible view is played when auto-play is allowed, and only has its flag cleared when it is
     * not. In both cases, a visible view that is not the tail has visibilities swapped and the old
     * tail recycled. A hidden view is acted on only if it is current and auto-play is on, and then
     * startCurrentPlay applies its own checks.
     */
    private void handleSeekComplete(SvCCPlayView<T> playView, int since) {
        if (DebugLog.isTraceEnabled()) {
            DebugLog.debug("SvCCPlayManagerBase", "handleOnSeekComplete playView cmd=" + since + getDebugInfo(playView));
        }
        //可以自动启动的的场景
        if (playListener != null && playListener.canAutoPlay()) {
            if (isViewReady(playView)) {
                playView.play();
                playView.setPlaySeekComplete(false);
                if (!isCurrentView(playView)) {
                    swapVisibleViews();
                    if (DebugLog.isTraceEnabled()) {
                        DebugLog.debug("SvCCPlayManagerBase", "handleOnSeekComplete remove top playView cmd=" + since + getDebugInfo(getCurPlayView()));
                    }
                    releaseCurSegmentView();
                }
                if (DebugLog.isTraceEnabled()) {
                    DebugLog.debug("SvCCPlayManagerBase", "handleOnSeekComplete target startPlay cmd=" + since + getDebugInfo(playView));
                }
            } else {
                //当前view需要重新启动播放
                if (isCurrentView(playView)) {
                    boolean result = startCurrentPlay();
                    if (DebugLog.isTraceEnabled()) {
                        DebugLog.debug("SvCCPlayManagerBase", "handleOnSeekComplete isCurPlayer startPlay result cmd=" + since + result + getDebugInfo(playView));
                    }
                }
            }
        } else {
            if (isViewReady(playView)) {
                playView.setPlaySeekComplete(false);
                if (DebugLog.isTraceEnabled()) {
                    DebugLog.debug("SvCCPlayManagerBase", "handleOnSeekComplete without play cmd=" + since + getDebugInfo(playView));
                }
                if (!isCurrentView(playView)) {


                    swapVisibleViews();
                    if (DebugLog.isTraceEnabled()) {
                        DebugLog.debug("SvCCPlayManagerBase", "handleOnSeekComplete remove top playView without play cmd=" + since + getDebugInfo(getCurPlayView()));
                    }
                    releaseCurSegmentView();
                }
            }
        }
    }


    /**
     * True only for a non-empty url whose finished-download path from MediaDownload exists on
     * disk.
     */
    public static boolean isFileCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String cachePath = MediaDownload.getDownloadFinishFilePath(url);
        if (DebugLog.enabled) {
            DebugLog.info("SvCCPlayManagerBase", "isFileCached: cachePath=" + cachePath + " isExist=" + FileUtils2.exists(cachePath));
        }
        return (cachePath != null && FileUtils2.exists(cachePath));
    }


}
