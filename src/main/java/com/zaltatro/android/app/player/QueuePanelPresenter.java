/*
 * Drives the queue panel pager, in which page 0 is the current queue and any later pages show
 * earlier queues. QueueEvent messages arrive once registerEventBus has been called, and most of
 * them lead to refreshOrWaitPlayback. That method asks QueueHistoryManager for history unless FM
 * or kuqun playback is active, and the answer returns through onHistoryLoaded, which rebuilds the
 * history pages or resets the panel. Page changes reported by QueuePageCallback update the dot
 * spotter, currentPage and statistics traces, and queueEnabled picks play-bar or player-page trace
 * events. bindSpotter must come before setQueueHidden and before history with several queues
 * loads, because those paths use spotter without a null check.
 */
package com.zaltatro.android.app.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListHistoryPageFragment;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListSwipeDelegate;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.widget.QueueListSpotter;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.queuehistory.QueueEvent;
import com.zaltatro.common.player.queuehistory.QueueHistoryManager;
import com.zaltatro.common.player.queue2.QueueState;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class QueuePanelPresenter implements QueueHistoryManager.Callback {

    private QueueListSwipeDelegate swipeDelegate = null;
    private View[] pageViews = null;

    public QueuePanelPresenter(final QueueListSwipeDelegate swipeDelegate, final MiniBarLayer miniBarLayer,
            final boolean miniBarTrack, final View... views) {
        this.swipeDelegate = swipeDelegate;
        this.miniBarLayer = miniBarLayer;
        if (views != null && views.length > 0) {
            pageViews = new View[views.length];
            for (int i = 0; i < views.length; i++) {
                pageViews[i] = views[i];
            }
        }
        queueEnabled = miniBarTrack;
        // swipeDelegate is dereferenced here without a check, so a null delegate fails in the
        // constructor even though later methods test it for null.
        registerPageChangeListener();
    }

    /**
     * Called by EventBus on the main thread, only while registered. Types 1 and 6 refresh and jump
     * to the first page, and type 7 only jumps.
     */
    public void onEventMainThread(QueueEvent event) {
        switch (event.type) {
            case 1: {
                refreshOrWaitPlayback();
                if (swipeDelegate != null) {
                    swipeDelegate.setCurrentPage(0);
                }
                break;
            }
            case 2:
                if (pageListener != null) {
                    pageListener.onPlaylistChanged(event.playlist, event.column, event.totalPage);
                }
                break;
            case 3:
                miniBarLayer.updateQueueState();
                break;
            case 5:
                if (event.playStatusChanged && miniBarLayer.isQueueShown()) {
                    refreshOrWaitPlayback();
                } else {
                    refreshOrWaitPlayback();
                }
                break;
            case 6: {
                refreshOrWaitPlayback();
                if (swipeDelegate != null) {
                    swipeDelegate.setCurrentPage(0);
                }
                break;
            }
            case 7: {
                if (swipeDelegate != null) {
                    swipeDelegate.setCurrentPage(0);
                }
                break;
            }
            case 8:
                // Bounds check: with 3 pages, page 2 scrolls smoothly, while 3 or -1 are ignored.
                if (swipeDelegate != null && event.page >= 0 && event.page < swipeDelegate.getPageCount()) {
                    swipeDelegate.setCurrentPageSmooth(event.page, true);
                }
                break;
            case 9: {
                if (spotter != null) {
                    spotter.setExpanded(false);
                }

                if (swipeDelegate != null) {
                    int currentPosition = swipeDelegate.getCurrentPosition();
                    // Leaving the first page is reported one-based, so position 2 is reported as
                    // "3".
                    if (currentPosition != 0) {
                        reportPageSelected(swipeDelegate.getCurrentPosition() );
                    }
                }

                // The mini-bar flag selects the play-bar trace, otherwise the player-page
                // trace.
                if (queueEnabled) {
                    traceHelper.traceBarTapSongInLastQueue();
                } else {
                    traceHelper.traceTapSongInLastQueue();
                }
                break;
            }
        }

    }

    public void registerEventBus() {
        // The guard avoids a second register, which EventBus rejects by throwing.
        if (!(EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void scheduleDelayedRefresh() {
        // Emits one item after 400 ms and runs refresh on the main thread.
        rx.Observable.just("").subscribeOn(Schedulers.io()).delay(400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                refreshDelayed(s);
            }

            public void refreshDelayed(String key) {
                refresh();
            }
        });
    }

    public void refresh() {
        resetPanel();
    }

    private void setSpotterHidden(boolean hide) {
        if (spotter != null) {
            spotter.setHidden(hide);
        }

    }

    public void registerPageChangeListener() {
        QueuePageCallback callback = new QueuePageCallback();
        swipeDelegate.setListener(callback);
    }

    public void setPageListener(QueuePageListener listener) {
        pageListener = listener;
    }

    /**
     * 绑定播放队列圆点标示
     *
     * @param spotter
     */
    public void bindSpotter(QueueListSpotter spotter) {
        // Stores the spotter, then sets dot sizes and copies the page count from swipeDelegate.
        this.spotter = spotter;
        configureSpotter();
    }

    /**
     * 设置QueuePager的圆点
     */
    private void configureSpotter() {
        spotter.setDotInterval(2.0F);
        spotter.setDotSize(14.0F);
        spotter.setDotTextSizeDp(10.0F);
        spotter.setUnSelectedDotSize(4.0F);
        updatePageCount();
        // A page is selected only when there are at least two pages.
        if (spotter.getPageCount() > 1) {
            spotter.setPage(0);
        }
    }

    private void updatePageCount() {
        if (swipeDelegate != null) {
            spotter.setPageCount(swipeDelegate.getPageCount());
        }
    }

    public void refreshOrWaitPlayback() {
        // History is requested only when none of the FM or kuqun checks is true; otherwise the
        // pager is cut back to its first page.
        if (!KGFmPlaybackServiceUtil.isKGFmPlaying() && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer() && !KGFmPlaybackServiceUtil.isKGFmBuffering()
                && !KGFmPlaybackServiceUtil.isKuqunMode()
                && !PlaybackServiceUtil.isKuqunPlaying() && !KuqunMemberHelper.isKuqunActive()) {
            // Passes this presenter as the callback, so the result arrives in onHistoryLoaded.
            QueueHistoryManager.getInstance().requestHistory(this);
        } else {
            swipeDelegate.trimToFirstPage();
        }
    }

    //重置队列面板
    private void resetPanel() {
        if (swipeDelegate != null) {
            // Trimming first and then recounting keeps the spotter count in step with the single
            // remaining page.
            swipeDelegate.trimToFirstPage();
            updatePageCount();
        }
        if (spotter != null) {
            spotter.hideDots();
        }
        // Dots are hidden, but the spotter itself is made visible again.
        setSpotterHidden(false);
    }

    //在队列面板加上历史队列页
    private void showHistoryPages(List<QueueState> states) {
        if (swipeDelegate != null) {
            // Page 0 is the current queue, so pageCount - 1 is the number of history pages.
            // Example: 3 pages and 2 states means equal counts, so nothing is rebuilt and a type 4
            // event is posted instead. Only counts are compared.
            if (swipeDelegate.getPageCount() - 1 != states.size()) {
                List<AbsFrameworkFragment> fragments = new ArrayList<>();
                List<String> tags = new ArrayList<>();
                for (int i = 0; i < states.size(); i++) {
                    QueueState queueState = states.get(i);
                    QueueListHistoryPageFragment historyFragment = new QueueListHistoryPageFragment();
                    Bundle args = new Bundle();
                    // Each history fragment receives its queue info under "list_info", with a tag
                    // numbered by index.
                    args.putSerializable("list_info", queueState.info);
                    historyFragment.setArguments(args);
                    fragments.add(historyFragment);
                    tags.add("QueueListHistoryPageFragment" + i);
                }


                QueueListSwipeDelegate.FragmentTagList fragmentList = swipeDelegate.createFragmentList(
                        fragments, tags);
                swipeDelegate.setFragmentsKeepFirst(fragmentList);
            } else {
                postQueueChangedEvent();
            }
        }
        // Runs in both branches; when swipeDelegate is set it reads spotter without a null check.
        updatePageCount();
    }

    private void postQueueChangedEvent() {
        // The switch in onEventMainThread has no case 4, so this presenter does not react to its
        // own event.
        final QueueEvent event = new QueueEvent(4);
        EventBus.getDefault().post(event);
    }

    /**
     * 播放栏隐藏队列列表
     */
    public void setQueueHidden(boolean queueHidden) {
        spotter.setQueueHide(queueHidden);
        if (queueHidden) {
            // Resetting to 0 makes a later move to page 1 count as entering the last queue again
            // in handlePageChanged.
            currentPage = 0;
        }
    }


    public void pauseQueuePager() {
        if (swipeDelegate != null) {
            // Only asks the delegate to refresh its skin.
            swipeDelegate.refreshSkin();
        }
    }

    private MiniBarLayer miniBarLayer;
    private QueuePageListener pageListener = null;
    private Integer kuqunSessionId = null;
    private Rect firstRect = null;
    private Rect secondRect = null;
    /**
     * Last page passed to onPageChanged; handlePageChanged reads it as the previous page before it
     * is overwritten.
     */
    private int currentPage = 0;
    private QueueListSpotter spotter = null;
    private PlaylistTracer traceHelper = new PlaylistTracer();
    /**
     * Set from the constructor's miniBarTrack; true selects the play-bar trace events.
     */
    private boolean queueEnabled = false;
    private Integer cachedValue1 = null;
    private Integer cachedValue2 = null;
    private Integer cachedValue3 = null;
    private Integer cachedValue4 = null;
    private Integer cachedValue5 = null;
    private Integer cachedValue6 = null;
    private boolean shouldAnimate = true;
    private boolean isAnimating = false;

    private void updateDotNavigation(int currentPage) {
        // Example: with 3 pages, page 2 gets the last-page style and pages 0 and 1 get the normal
        // style. Nothing changes when there is exactly one page.
        if (spotter != null && spotter.getPageCount() != 1) {

            if (currentPage >= spotter.getPageCount() - 1) {
                spotter.showLastPageStyle();
            } else {
                spotter.showNormalPageStyle();
            }
        }
    }

    @Override
    public void onHistoryLoaded(QueueHistoryManager.HistoryResult state) {
        boolean hasHistoryQueue = true;
        // A null result, a null list or an empty list all count as having no history.
        if (state == null || state.queues == null || state.queues.isEmpty()) {
            hasHistoryQueue = false;
        }

        if (hasHistoryQueue) {
            List<QueueState> states = state.queues;
            showHistoryPages(states);

            setDotsVisible(true);
            // The swipe hint appears only for two or more history queues, and spotter must already
            // be bound.
            if (state.queues.size() > 1) {
                spotter.showSwipeHint();
            }
        } else {
            // refresh calls resetPanel again, so the panel is reset twice on this path.
            resetPanel();
            refresh();
        }
    }

    private void setDotsVisible(boolean visible) {
        if (spotter != null) {
            if (visible) {
                spotter.showDots();
            } else {
                spotter.hideDots();
            }
        }
    }

    public void reportPageSelected(int index) {
        if (swipeDelegate != null) {
            // Nothing is reported when no swipe delegate is set; the index is sent one-based.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.QUEUE_PAGE_SELECTED).setSvar1(
                    String.valueOf(index + 1)));
        }
    }

    private void handlePageChanged(int position) {
        // Page 0 always traces a return, even if the panel was already on page 0.
        if (position == 0) {
            if (queueEnabled) {
                traceHelper.traceBarReturnToCurrentList();
            } else {
                traceHelper.traceReturnToCurrentList();
            }
        } else if (position == 1 && currentPage < 1) {
            if (queueEnabled) {
                traceHelper.traceBarLastQueue();
            } else {
                traceHelper.traceLastQueue();
            }
        }
        // 只在页码变化时统计
        if (currentPage != position) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.QUEUE_PAGE_SWITCHED).setSvar1(
                    String.valueOf(position + 1)));
        }
    }


    private class QueuePageCallback implements QueueListSwipeDelegate.SwipePageListener {

        @Override
        public void onPageSwitched(int position) {

        }

        @Override
        public void onPageChosen(int i) {
            try {
                // Any failure in data collection is swallowed so that page handling still runs.
                DataCollector.getInstance().collect(this);
            } catch (Throwable e) {
            }
            onPageChanged(i);
        }

        public void onPageChanged(int position) {
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
            if (spotter != null) {
                spotter.setPage(position);
            }
            updateDotNavigation(position);
            // Any page other than the first hides the spotter; resetPanel shows it again.
            if (position != 0 && spotter != null) {
                spotter.setHidden(true);
            }
            handlePageChanged(position);
            // Must stay last, since handlePageChanged needs the previous value.
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }
    }

    /**
     * 播放列表更新回调
     */
    public class QueuePageListener {
        /**
         * Both methods do nothing here; the presenter calls them on the listener given to
         * setPageListener.
         */
        public void onPageSelected(int i) {

        }


        public void onPlaylistChanged(KGMusicWrapper[] playlist, int column, int totalPage) {

        }
    }

    /**
     * Each method builds an EasyTraceTask with swipeDelegate's context, an event key and a source
     * path label, then hands it to BackgroundServiceUtil.trace. The three Bar methods are the
     * play-bar counterparts of the player-page ones.
     */
    private class PlaylistTracer {

        public void traceReturnToCurrentList() {
            EasyTraceTask traceTask;
            traceTask = new EasyTraceTask(swipeDelegate.getContext(), EasyTraceEvent.PLAYER_PAGE_LAST_QUEUE_BACK_TO_CURRENT).setSource(
                    "播放页-播放页右下角播放列表-上次播放队列-返回当前播放列表");
            BackgroundServiceUtil.trace(traceTask);
        }

        public void traceTapSongInLastQueue() {
            EasyTraceTask traceTask;
            traceTask = new EasyTraceTask(swipeDelegate.getContext(), EasyTraceEvent.PLAYER_PAGE_LAST_QUEUE_CLICK_SONG).setSource(
                    "播放页-播放页右下角播放列表-上次播放队列-点击上次播放队列的某一首歌");
            BackgroundServiceUtil.trace(traceTask);
        }

        public void traceLastQueue() {
            EasyTraceTask traceTask;
            traceTask = new EasyTraceTask(swipeDelegate.getContext(), EasyTraceEvent.PLAYER_PAGE_LAST_QUEUE).setSource(
                    "播放页-播放页右下角播放列表-上次播放队列");
            BackgroundServiceUtil.trace(traceTask);
        }
        public void traceBarReturnToCurrentList() {
            EasyTraceTask traceTask;
            traceTask = new EasyTraceTask(swipeDelegate.getContext(), EasyTraceEvent.PLAY_BAR_LAST_QUEUE_BACK_TO_CURRENT).setSource(
                    "播放bar条-播放队列展示-上次播放队列-返回当前播放列表");
            BackgroundServiceUtil.trace(traceTask);
        }

        public void traceBarTapSongInLastQueue() {
            EasyTraceTask traceTask;
            traceTask = new EasyTraceTask(swipeDelegate.getContext(), EasyTraceEvent.PLAY_BAR_LAST_QUEUE_CLICK_SONG).setSource(
                    "播放bar条-播放队列展示-上次播放队列-点击上次播放队列的某一首歌");
            BackgroundServiceUtil.trace(traceTask);
        }

        public void traceBarLastQueue() {
            EasyTraceTask traceTask;
            traceTask = new EasyTraceTask(swipeDelegate.getContext(), EasyTraceEvent.PLAY_BAR_LAST_QUEUE).setSource(
                    "播放bar条-播放队列展示-上次播放队列");
            BackgroundServiceUtil.trace(traceTask);
        }

    }
}
