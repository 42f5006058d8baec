/*
 * Shows a ranking list of ringtones page by page, plays and pauses them in place, and fades the
 * title bar as the list header scrolls away. requestLoadMore queues a load on DataLoadHandler,
 * which runs the subclass's fetchRankList on the work looper and posts the result to
 * RankListHandler. RankListHandler appends the page to the adapter, stores the next-page cursor,
 * picks a footer and switches between the list, empty and failed views. Playback callbacks and
 * service broadcasts also reach RankListHandler, which re-syncs each row's play state.
 * onActivityCreated must run before any load, because it builds the handlers, views and adapter;
 * onDestroyView tears them down and stops the ringtone.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.handler.FragmentMessageHandler;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.module.ringtone.RingtoneHelper;
import com.zaltatro.common.module.ringtone.model.ImageRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.RingtoneRankListRetEntity;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.event.NetworkEvent;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 排行榜铃声列表
 */
public abstract class AbsRanklistNetRingtoneListFragment extends DelegateFragment {

    /**
     * Held by each fragment instance, so separate lists keep separate page cursors. An empty
     * value means the next response is the first page and replaces the list. onActivityCreated
     * clears it, so a newly created fragment always starts from the first page.
     */
    protected String nextPage;

    /**
     * Applies results to the views for message 1 (page result), 2 (load failure), 4 (redraw) and 5
     * (play-state sync); PlayStateListener holds it only weakly.
     */
    private RankListHandler fragmentHandler;
    /**
     * Runs on getWorkLooper(), so fetchRankList executes on that looper's thread.
     */
    private DataLoadHandler dataHandler = null;

    protected RingtoneRankAdapter ringtoneAdapter;
    private View footerActionView;
    private View footerTextView;
    /**
     * While true, the scroll listener sends no request; removeLoadMoreFooter sets it back to
     * false.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by the first non-null result, which also triggers one extra redraw of the adapter.
     */
    private boolean hasLoadedOnce = false;
    private LoadInfo statusHelper = null;
    protected String rankListName;
    protected String headerImageUrl;
    /**
     * Set to true by a retry click and cleared when DataLoadHandler starts a fetch.
     */
    private boolean isLoading;

    private KGLoadFailureCommonViewBase errorView;
    private View emptyView;
    private LinearLayout contentLayout;
    protected MarqueeTextView titleText;
    private View editModeHeaderBg;
    private View editModeBar;
    private View slideHeaderView;
    protected AsyncImageLoader imageLoader;

    protected String imageCacheKey;
    protected String imageSourceUrl;
    protected int customType;
    protected Bitmap headerBitmap;
    protected DelegateFragment sourceFragment;
    private Activity hostActivity;
    private LinearLayout titleLayout;

    protected PlayStateListener playStateListener;
    protected int lastPlayState = -1;

    private boolean playModeEnabled = true;

    private ShareHandler shareHandler;
    private int pendingPosition = -1;
    private List<Integer> pendingIds = new ArrayList<Integer>();
    private NetworkRequest2 requestCall = null;

    protected String timeRange = "day";
    private boolean pendingRefresh = false;
    /**
     * Guard against overlapping loads; requestLoadMore sets it, and every outcome handled by
     * RankListHandler (messages 1 and 2) clears it.
     */
    private boolean isRequesting = false;
    private View songCountView;
    private View loadMoreView;
    private SkinMainFramLyout skinFrame;

    private int titleColorLimit;//标题开始渐变的位置
    /**
     * Lower bound of the header's top position for the title fade; titleColorLimit is the upper
     * bound.
     */
    private int scrollStartOffset;
    private int titleThreshold;

    /**
     * Set by the scroll listener when the header's top crosses slideHeaderHeight.
     */
    private boolean titleBarShown;
    private int slideHeaderHeight;
    /**
     * Holds the title fade range, offset and alpha; onSkinAllChanged reads them back to restore
     * the title after a skin change.
     */
    private ScrollFadeController headerAlphaController = new ScrollFadeController();
    private int currentScroll = 0;

    protected int currentPage = 0;

    protected String pendingUrl;

    /**
     * When true, the next load outcome sends one RingtoneApmReporter record (an end mark, or an
     * error record) and clears the flag, so each load reports only once.
     */
    protected boolean reportPending;

    /**
     * The header view built by createLoadMoreView; its top position drives the title fade in
     * onScroll.
     */
    private View loadMoreContainer;
    private final int stateIdle = 1;
    private final int stateLoading = 2;
    private final int stateError = 3;
    private final int stateEmpty = 4;

    /**
     * On the service-initialized action it adds playStateListener again; on the ring-changed
     * action it redraws the rows.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.playback_service_initialized".equals(action)) {
                if (playStateListener != null) {
                    KGRingtonePlaybackServiceUtil.addRingtonePlayStateListener(playStateListener);
                }
            } else if ("com.zaltatro.android.boss.ringphonechanged".equals(action)
                    && ringtoneAdapter != null) {
                ringtoneAdapter.notifyDataSetChanged();
            }
        }
    };

    public String getRankListName() {
        return rankListName;
    }

    /**
     * Subclass hook for long presses; the base returns false.
     */
    protected boolean onListItemLongClick(int index) {
        return false;
    }

    /**
     * Called after each page result to reset the list scroll; does nothing before the list
     * delegate exists.
     */
    protected void adjustListPadding() {
        if (getKGPullListDelegate() != null)
            ViewUtils2.resetScroll(getKGPullListDelegate().getListView());
    }

    /**
     * 播放过程中的状态回调
     */
    private static class PlayStateListener extends PlayerEventAdapter {

        /**
         * The weak reference lets the fragment's handler be collected while the playback service
         * still holds this listener.
         */
        private final WeakReference<RankListHandler> handlerRef;

        public PlayStateListener(RankListHandler handler) {
            handlerRef = new WeakReference<RankListHandler>(handler);
        }

        @Override
        public void onBufferingUpdate(int percent) throws RemoteException {
            RankListHandler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            // Each callback posts message 5 with a 300 ms delay; syncPlayingStatus removes any
            // other pending 5s when it runs, so a burst of callbacks ends in one sync.
            handler.sendEmptyMessageDelayed(5, 300);
        }

        @Override
        public void onCompletion() throws RemoteException {
            RankListHandler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessageDelayed(5, 300);
        }


        @Override
        public void onPause() throws RemoteException {
            RankListHandler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessageDelayed(5, 300);
        }

        @Override
        public void onError(int what, int extra) throws RemoteException {
            RankListHandler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            // On error a toast is shown first, then the same delayed sync is posted.
            ToastUtils.showTextToast(KGCommonApplication.getContext(), "铃声加载失败，请重试");
            handler.sendEmptyMessageDelayed(5, 300);
        }
    }


    private static class RankListHandler extends FragmentMessageHandler {

        public RankListHandler(AbsRanklistNetRingtoneListFragment fragment) {
            super(fragment);
        }

        @Override
        protected void handleFragmentMessage(DelegateFragment fragment, Message msg) {
            handleRankListMessage((AbsRanklistNetRingtoneListFragment) fragment, msg);
        }

        /**
         * Message 1 carries a RingtoneRankListRetEntity: null means the fetch failed or threw;
         * otherwise the response list decides between appending rows, the empty view or an
         * end-of-list footer.
         */
        protected void handleRankListMessage(AbsRanklistNetRingtoneListFragment fragment, Message msg) {
            switch (msg.what) {
                case 1:
                    RingtoneRankListRetEntity result = (RingtoneRankListRetEntity) msg.obj;

                    if (result != null) {
                        // Only the first non-null result sets the flag and triggers the extra
                        // redraw.
                        if (!fragment.hasLoadedOnce) {
                            fragment.hasLoadedOnce = true;
                            fragment.ringtoneAdapter.notifyDataSetChanged();
                        }
                        ArrayList<ImageRingtone> result1 = (ArrayList<ImageRingtone>) result.getResponse();
                        // The load-more footer comes off before this result decides which footer
                        // to add; the call also clears isLoadingMore.
                        fragment.removeLoadMoreFooter();

                        if (result1 != null && result1.size() > 0) {
                            // nextPage still holds the cursor this request used, so an empty value
                            // means first page and the old rows are cleared. Example: the first
                            // response has 20 rows and cursor "p2", so the list is replaced and
                            // the loading footer is added; the next response is appended.
                            if (TextUtils.isEmpty(fragment.nextPage)) {
                                synchronized (fragment.ringtoneAdapter) {
                                    fragment.ringtoneAdapter.clearData();
                                }
                            }
                            synchronized (fragment.ringtoneAdapter) {
                                fragment.ringtoneAdapter.addData(result1);
                            }
                            fragment.notifyDataSetChanged(fragment.ringtoneAdapter);
                            // Stored after appending so that the next requestLoadMore call sees
                            // it; an empty cursor marks the last page.
                            fragment.nextPage = result.getNextPage();//记录下个翻页地址
                            // A cursor means more pages, so the loading footer returns; with no
                            // cursor the song-count footer shows the total instead.
                            if (!TextUtils.isEmpty(fragment.nextPage)) {
                                fragment.getKGPullListDelegate().addFooterView(fragment.loadMoreView);
                            } else {
                                View footerSongMessage = fragment.createSongCountView();
                                if (footerSongMessage != null) {
                                    fragment.getKGPullListDelegate().addFooterView(footerSongMessage);
                                }
                            }

                            fragment.isRequesting = false;
                            fragment.showListState();
                        } else if (result1 != null && result1.size() == 0 && TextUtils.isEmpty(fragment.nextPage)) {
                            System.out.println("handleMessage ---> 条件2");
                            fragment.isRequesting = false;
                            fragment.showEmptyResult();
                        } else {
                            System.out.println("handleMessage ---> 条件3");
                            View footerSongMessage = fragment.createSongCountView();
                            if (footerSongMessage != null) {
                                fragment.getKGPullListDelegate().addFooterView(footerSongMessage);
                            }
                            fragment.notifyDataSetChanged(fragment.ringtoneAdapter);
                            fragment.isRequesting = false;
                            fragment.showListState();
                        }

                        fragment.adjustListPadding();

                        // Success path of the one-time report.
                        if (fragment.reportPending) {
                            fragment.reportPending = false;
                            RingtoneApmReporter.reportEnd();
                        }
                    } else {
                        fragment.isRequesting = false;
                        fragment.showFailedState();
                        //发统计事件
                        StatisticsManager.send(new GuessStatEvent(fragment.getContext(), 2));
                        if (fragment.reportPending) {
                            fragment.reportPending = false;
                            RingtoneApmReporter.reportRecord(null);
                        }
                    }
                    break;

                case 5:
                    fragment.syncPlayingStatus();
                    break;
                // Sent by DataLoadHandler when the response is not OK.
                case 2:
                    fragment.isRequesting = false;
                    fragment.showFailedState();
                    break;
                // Forwarded from ShareHandler as a plain redraw.
                case 4:
                    fragment.notifyDataSetChanged(fragment.ringtoneAdapter);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Maps the service's status to a row state: 3 becomes 1, 8 becomes 2, 7 becomes 5 (the
     * default), and any other value is copied. The row whose id matches the playing id gets that
     * state and every other row gets 0. If the matching row already holds the same 1, 2 or 6, the
     * method returns at once without redrawing, and rows after it are not reset in that pass.
     */
    public void syncPlayingStatus() {
        if (ringtoneAdapter == null) {
            return;
        }
        // Drops any other queued sync, since this one reads the current status.
        fragmentHandler.removeMessages(5);
        String currentRingID = KGRingtonePlaybackServiceUtil.getRingtoneId();
        int status = KGRingtonePlaybackServiceUtil.getRingtonePlayStatus();
        int state = 5;
        if (status == 3) {
            state = 1;
        } else if (8 == status) {
            state = 2;
        } else if (7 != status) {
            state = status;
        }

        Iterator<ImageRingtone> iterator = ringtoneAdapter.getDatas().iterator();
        while (iterator.hasNext()) {
            ImageRingtone ringtone = iterator.next();
            if (currentRingID != null &&
                    ringtone != null &&
                    currentRingID.equals(ringtone.getId())) {
                if (ringtone.getPlayState() == 2 && state == 2) {
                    return;
                }
                if (ringtone.getPlayState() == 1 && state == 1) {
                    return;
                }
                if (ringtone.getPlayState() == 6 && state == 6) {
                    return;
                }
                ringtone.setPlayState(state);
            } else {
                ringtone.setPlayState(0);
            }
        }

        ringtoneAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);

        // getArguments() must be non-null here; a missing "custom_type" key reads as 0.
        customType = getArguments().getInt("custom_type");
        // Must come before initViews, which uses the pull-list delegate this creates.
        initListDelegate();

        // The handlers exist only from here on; requestLoadMore and the play listener depend on
        // them.
        shareHandler = new ShareHandler(getWorkLooper());
        dataHandler = new DataLoadHandler(getWorkLooper());
        fragmentHandler = new RankListHandler(this);

        hostActivity = getActivity();
        // A new fragment always starts from the first page, whatever cursor a subclass set
        // earlier.
        resetNextPage();
        initViews(getView());
        //先隐藏标题
        getTitleDelegate().setTitleVisible(false);
        showTitleLayout();
        initTitleScroll();
        updateTitleSkin();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.zaltatro.android.action.playback_service_initialized");
        commandFilter.addAction("com.zaltatro.android.boss.ringphonechanged");
        BroadcastHelper.registerReceiver(playbackReceiver, commandFilter);

        // Created after fragmentHandler, which it wraps.
        playStateListener = new PlayStateListener(fragmentHandler);
        KGRingtonePlaybackServiceUtil.addRingtonePlayStateListener(playStateListener);
        RingtoneHelper.initModule(KGCommonApplication.getContext());
    }


    /**
     * The fade range is the gap between the two offsets; for example, a limit of 300 px and a
     * start offset of 100 px give a range of 200 px.
     */
    private void initTitleScroll() {
        getTitleDelegate().enableTransparentTitle();
        scrollStartOffset = ScrollFadeController.getStartOffset();
        titleColorLimit = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.new_special_title_change_color_limit);

        titleThreshold = DisplayUtils.dip2px(getContext(), 195);
        headerAlphaController.setFadeRange(titleColorLimit - scrollStartOffset);
        headerAlphaController.setBackgroundView(getTitleDelegate().getBarBackground());
        headerAlphaController.setTitleView(getTitleDelegate().getTitleBarView());
    }

    /**
     * 标题是否要染色
     *
     * @param flag
     */
    private void updateTitleColor(boolean flag) {
        // true gives white back, title and menu icons (drawn over the header image); false gives
        // the skin's primary title color.
        if (getTitleDelegate() == null) {
            return;
        }
        int color;
        if (flag) {
            color = Color.WHITE;
        } else {
            color = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        }
        getTitleDelegate().setBackIconColor(color);
        getTitleDelegate().setTitleTextColor(color);
        getTitleDelegate().setMenuIconColor(color);
    }


    /**
     * Default and solid-color skins use a clear title background; other skins use the skin's
     * title-bar image.
     */
    private void updateTitleSkin() {
        if (getTitleDelegate() == null) {
            return;
        }

        if (SkinUtils.isDefaultSkin() || SkinUtils.isSolidColorSkin()) {
            getTitleDelegate().setSkinBackgroundEnabled(false);
            getTitleDelegate().clearTitleBackground();
        } else {
            getTitleDelegate().setSkinBackgroundEnabled(true);
            getTitleDelegate().setTitleBackground(SkinManager2.getInstance().getTitleBarBackground());
        }

    }

    private void resetNextPage() {
        nextPage = "";
    }

    private void initListDelegate() {
        if (playModeEnabled) {
            enablePlayModeDelegate();
        }
        enableTitleDelegate();
        enableKGPullListDelegate(new DelegateFactory.DelegateMenuListener() {
            @Override
            public void onItemSelected(int id) {
            }

            @Override
            public boolean onItemLongClick(int index) {
                return onListItemLongClick(index);
            }

            @Override
            public void onItemClick(ListView listView, View view, int i, long l) {
                // Headers come before the rows, so they are subtracted; with one header, position
                // 3 is row 2. Footer positions give a delta at or past the count and are ignored.
                int delta = i - listView.getHeaderViewsCount();
                if (delta < ringtoneAdapter.getCount()) {
                    final Ringtone item = ringtoneAdapter.getRingtone(delta);
                    if (item == null) {
                        return;
                    }

                    // A different ringtone starts playing. The current ringtone in state 1 or 2 is
                    // paused and marked 6; in any other state it is played again.
                    if (!KGRingtonePlaybackServiceUtil.isRingtoneEqualsDataSource(item)) {
                        playRingtone(item);
                    } else {
                        if (KGRingtonePlaybackServiceUtil.isRingtoneEqualsDataSource(item)) {
                            if (item.getPlayState() == 2
                                    || item.getPlayState() == 1) {
                                EasyTraceTask easyTraceTask =
                                        new EasyTraceTask(EasyTraceKeys.RINGTONE_LIST_CLICK)
                                                .setSvar1("停止");
                                StatisticsReporter.report(easyTraceTask);
                                KGRingtonePlaybackServiceUtil.pauseRingtone();
                                item.setPlayState(6);
                                ringtoneAdapter.notifyDataSetChanged();
                            } else {
                                playRingtone(item);
                            }
                        }
                    }
                }
            }

            @Override
            public void onMenuItemClick(MenuItem item, int delta, View view) {
            }
        });

        initDelegates();
    }

    /**
     * Runs RingtoneHelper.isRingtoneOnline on an IO thread and handles the answer on the main
     * thread. A true answer never plays: with no network a toast appears, and an empty or "null"
     * URL shows the off-shelf toast. Only false resets the rows, starts playback and reports the
     * click.
     */
    private void playRingtone(final Ringtone item) {
        rx.Observable.just(item).subscribeOn(Schedulers.io())
                .map(new Func1<Ringtone, Boolean>() {
                    @Override
                    public Boolean call(Ringtone item) {
                        return RingtoneHelper.isRingtoneOnline(item);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (result) {
                    if (!DisplayUtils.isNetworkAvailable()) {
                        ToastUtils.showResToast(hostActivity, R.string.c2a);
                        return;
                    }
                    if (TextUtils.isEmpty(item.getUrl()) || item.getUrl().equals("null")) {
                        ToastUtils.showTextToast(hostActivity, "该铃声已下架");
                    }
                    return;
                }
                // Every row is reset to 0 first, so only the new row shows a play state.
                resetRingtoneStates();
                startPlayback(item);
                EasyTraceTask easyTraceTask =
                        new EasyTraceTask(EasyTraceKeys.RINGTONE_LIST_CLICK)
                                .setSvar1("播放");
                StatisticsReporter.report(easyTraceTask);
                TaskDispatcher.dispatch(new EasyTraceTask(hostActivity,
                        StatisticsKeys.RINGTONE_PLAY).setSn(item.getName()).setIvar1(item.getId()));
            }
        });
    }

    /**
     * The service call runs on the background executor, while the row is marked 2 right away so
     * the UI reacts before the service reports; a later sync corrects the state.
     */
    private void startPlayback(final Ringtone item) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KGRingtonePlaybackServiceUtil.playNewRingtone(item);
            }
        });
        item.setPlayState(2);
        ringtoneAdapter.notifyDataSetChanged();
    }

    /**
     * Must run on the main thread, since it changes the adapter's rows; it does not redraw them
     * itself.
     */
    public void resetRingtoneStates() {
        Iterator<ImageRingtone> iterator = ringtoneAdapter.getDatas().iterator();
        while (iterator.hasNext()) {
            ImageRingtone ringtone = iterator.next();
            ringtone.setPlayState(0);
        }
    }

    @Override
    public String getSourcePath() {
        return super.getSourcePath();
    }

    /**
     * Reapplies the skin title background and the current fade; an alpha of 0.5 becomes 127. The
     * title stays white while the scroll offset is under half the fade range.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateTitleSkin();
        getTitleDelegate().setTitleBackgroundAlpha((int) (headerAlphaController.getAlpha() * 255));
        updateTitleColor(headerAlphaController.getScrollOffset() * 2 < headerAlphaController.getFadeRange());

        if (titleBarShown) {
        } else {
        }
    }

    private void initViews(View contentView) {
        View dullLayout = findViewById(R.id.yz);
        removeViewFromSkinEngine(dullLayout);

        slideHeaderHeight = getContext().getResources().
                getDimensionPixelSize(com.zaltatro.common.R.dimen.bills_detail_slideheader_bottombar_content_height);

        contentView.findViewById(R.id.c12).setPadding(0, DisplayUtils.getHeaderTopOffset(), 0, 0);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.c6p);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.c4o);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        float tempHeaderHeight = getResources().getDimension(com.zaltatro.common.R.dimen.common_bar_header_bg_height);
        // Places the content block 195 dp down, less the header background height, and also less
        // the status bar height on API 19 and above. For example, 585 px minus 150 minus 72 gives
        // 363 px.
        contentLp.topMargin = (int) (DisplayUtils.dip2px(hostActivity, 195) - tempHeaderHeight);
        if (DisplayUtils.getSdkInt() >= 19) {
            contentLp.topMargin -= DisplayUtils.getStatusBarHeight();
        }
        contentLayout.setLayoutParams(contentLp);
        errorView = (KGLoadFailureCommonViewBase) contentView.findViewById(R.id.d5n);
        emptyView = contentView.findViewById(com.zaltatro.common.R.id.common_empty);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure in click tracking is swallowed so that the retry still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }

            private void handleClick(View v) {
                initStateHelper();
                // Retry shows the failed view again when there is no network or the app is
                // offline; otherwise it reloads.
                if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                    showToast(R.string.b2p);
                    showLoadFailedView();
                } else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    showLoadFailedView();
                } else {
                    isLoading = true;
                    onRetryLoad();
                    showTitleLayout();
                    // With no rank-list id the subclass reloads its first page; otherwise
                    // requestLoadMore runs under its usual cursor and row-count rules.
                    if (TextUtils.isEmpty(getRankListId())) {
                        reloadFirstPage();
                    } else {
                        requestLoadMore();
                    }
                }
            }
        });
        // The retry click builds this helper again, so its reference can change later.
        initStateHelper();
        titleText = (MarqueeTextView) findViewById(R.id.bde);
        skinFrame = (SkinMainFramLyout) findViewById(R.id.yb);
        skinFrame.setVisibility(View.GONE);
        registerForContextMenu(getKGPullListDelegate().getPullListView());
        slideHeaderView = createSlideHeaderView();
        loadMoreView = createListLoadingView();
        loadMoreView.setVisibility(View.GONE);
        // The loading footer is added hidden; showListContent makes it visible.
        getKGPullListDelegate().addFooterView(loadMoreView);
        getKGPullListDelegate().getPullListView().setSlideHeaderBackground(R.drawable.bzx);
        getKGPullListDelegate().getPullListView().setSlideHeaderView(slideHeaderView);
        // This header's top is read in onScroll to drive the title fade.
        getKGPullListDelegate().getPullListView().addHeaderView(createLoadMoreView());
        initEditModeHeader(contentView);
        getKGPullListDelegate().getPullListView().setDefaultSlideHeaderViewHeight(DisplayUtils.getHeaderTopOffset());
        imageLoader = new AsyncImageLoader(hostActivity);
        loadHeaderBackground();
        editModeBar.setVisibility(View.GONE);
        editModeHeaderBg.setVisibility(View.GONE);
        getKGPullListDelegate().getPullListView().setHeaderDividersEnabled(false);//去掉分割线
        getKGPullListDelegate().getPullListView().setDivider(null);

        ringtoneAdapter = new RingtoneRankAdapter(this, null, null, "排行榜/铃声排行");
        getKGPullListDelegate().setAdapter(ringtoneAdapter);
        showTitleLayout();
        getKGPullListDelegate().getPullListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onListScrollStateChanged(view, scrollState);

                // On fling or idle with the last position visible (headers and footers included in
                // the count), the next page is requested unless a load-more is already marked; in
                // offline mode the footer is removed and a dialog appears instead.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        if (isLoadingMore) {
                            return;
                        } else {
                            if (DisplayUtils.isOfflineMode(getApplicationContext())) {
                                removeLoadMoreFooter();
                                DisplayUtils.showOfflineDialog(getContext());
                                return;
                            }
                            requestLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);

                if (loadMoreContainer != null) {
                    int top = loadMoreContainer.getTop();
                    // Past the first two positions the header is off screen, so its top is treated
                    // as 0.
                    if (firstVisibleItem > 1) {
                        top = 0;
                    }

                    // Inside the band the offset is limit minus top. With a limit of 300 and a
                    // range of 200, a top of 250 gives an offset of 50 (white title), and a top of
                    // 200 gives 100 (skin color, since 200 is not under 200).
                    if (top >= scrollStartOffset && top <= titleColorLimit) {
                        int currentOffset = titleColorLimit - top;
                        updateTitleColor(currentOffset * 2 < headerAlphaController.getFadeRange());
                        headerAlphaController.setScrollOffset(currentOffset);
                    } else if (top < scrollStartOffset) {
                        updateTitleColor(false);
                        headerAlphaController.setAlpha(1);
                    } else if (top > titleColorLimit) {
                        updateTitleColor(true);
                        headerAlphaController.setAlpha(0);
                    }

                    // A top exactly equal to slideHeaderHeight leaves the flag unchanged, and it
                    // is cleared only when the first visible item is 0.
                    if (top < slideHeaderHeight) {
                        if (sourceFragment != null) {
                            if (sourceFragment instanceof RankingSongListFragment) {
                            }
                        }
                        titleBarShown = true;
                    } else if (top > slideHeaderHeight && firstVisibleItem == 0) {
                        if (sourceFragment != null) {
                            if (sourceFragment instanceof RankingSongListFragment) {
                            }
                        }
                        titleBarShown = false;
                    }

                }

            }
        });
    }

    /**
     * Returns null for an empty adapter, so no footer is added; otherwise the text uses the
     * adapter count, for example 共有35首歌曲.
     */
    private View createSongCountView() {
        if (getKGPullListDelegate().getListAdapter().getCount() > 0) {
            songCountView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);
            TextView songCount = (TextView) songCountView.findViewById(R.id.c4a);
            songCount.setText("共有" + getKGPullListDelegate().getListAdapter().getCount() + "首歌曲");
            return songCountView;
        }
        return null;
    }

    /**
     * Removes both footers, then re-inserts the loading footer through insertFooterView.
     */
    protected void removeHeaderViews() {
        getKGPullListDelegate().removeFooterView(songCountView);
        getKGPullListDelegate().removeFooterView(loadMoreView);
        getKGPullListDelegate().insertFooterView(loadMoreView, null, false);
    }


    private void hideBottomViews() {
        editModeHeaderBg.setVisibility(View.GONE);
        editModeBar.setVisibility(View.GONE);
        skinFrame.setVisibility(View.GONE);
    }

    /**
     * Its two child views start hidden; the view itself is kept as loadMoreContainer for the fade
     * logic.
     */
    private View createLoadMoreView() {
        LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.jr, null);
        footerTextView = findFooterTextView(view);
        footerActionView = findFooterActionView(view);
        footerTextView.setVisibility(View.GONE);
        footerActionView.setVisibility(View.GONE);
        loadMoreContainer = view;
        return view;
    }

    private View findFooterTextView(View view) {
        return view.findViewById(R.id.ya);
    }

    private View findFooterActionView(View view) {
        return view.findViewById(R.id.y5);
    }

    private void initEditModeHeader(View contentView) {
        editModeHeaderBg = contentView.findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg);
        editModeBar = contentView.findViewById(R.id.w9);
        editModeHeaderBg.setVisibility(View.GONE);
        editModeBar.setVisibility(View.GONE);
    }

    private void initStateHelper() {
        statusHelper = LoadReporter.newBuilder().setFailureView(errorView).build();
    }

    /**
     * Each show method below sets the title, empty and content areas itself, so the order of calls
     * decides which one shows.
     */
    protected void showTitleLayout() {
        statusHelper.notifyContentShown();
        titleLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadMoreView.setVisibility(View.GONE);
    }

    private void showListContent() {
        statusHelper.notifyContentShown();
        statusHelper.succeed();
        titleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // The list and its loading footer become visible only on this success path.
        getKGPullListDelegate().getPullListView().setVisibility(View.VISIBLE);
        loadMoreView.setVisibility(View.VISIBLE);
    }

    protected void showEmptyResult() {
        showEmptyView();
    }

    private void showEmptyView() {
        statusHelper.notifyContentShown();
        statusHelper.succeed();
        titleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the list keeps its layout space behind the empty view.
        getKGPullListDelegate().getPullListView().setVisibility(View.INVISIBLE);
    }

    protected void showFailedState() {
        showLoadFailedView();
    }

    private void showLoadFailedView() {
        statusHelper.showLoadFailed();
        titleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // Uses getListDelegate() here, unlike the other methods, which use
        // getKGPullListDelegate().
        getListDelegate().getListView().setVisibility(View.GONE);
    }

    protected void showListState() {
        showListContent();
    }

    protected void showContentHeader() {
        statusHelper.notifyContentShown();
        titleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadMoreView.setVisibility(View.GONE);
    }

    protected void removeLoadMoreFooter() {
        if (DebugLog.enabled) {
            DebugLog.log("LDMSS去除了腿部");
        }
        isLoadingMore = false;
        // Removal is skipped until the list and its adapter exist, but isLoadingMore is still
        // reset.
        if (getKGPullListDelegate().getListView() != null && getKGPullListDelegate().getListView().getAdapter() != null && loadMoreView != null) {
            getKGPullListDelegate().removeFooterView(loadMoreView);
        }
    }

    @Override
    protected void notifyDataSetChanged(BaseAdapter adapter) {
        // A null adapter, for example before initViews, is ignored.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 当前榜单id
     *
     * @return
     */
    protected abstract String getRankListId();

    /**
     * Subclass hook run on a retry click just before the reload.
     */
    protected void onRetryLoad() {

    }

    @Override
    public void onDestroyView() {
        // Queued work is cancelled first, so no fetch result reaches views that are being torn
        // down.
        cancleHandler(dataHandler);
        cancleHandler(shareHandler);
        clearHandlerMessages();
        EventBus.getDefault().unregister(this);
        if (skinFrame != null) {
            skinFrame.release();
        }
        if (statusHelper != null) {
            statusHelper.cancel();
        }
        // The ringtone is stopped on the background executor, keeping the service call off this
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KGRingtonePlaybackServiceUtil.stopRingtone();
            }
        });

        // Removed and nulled so that the service no longer calls into this fragment's handler.
        if (playStateListener != null) {
            KGRingtonePlaybackServiceUtil.removeRingtonePlayStateListener(playStateListener);
            playStateListener = null;
        }
        BroadcastHelper.unregisterReceiver(playbackReceiver);
        super.onDestroyView();
    }

    /**
     * Any network event redraws the rows; EventBus delivers to onEventMainThread methods on the
     * main thread.
     */
    public void onEventMainThread(NetworkEvent statEvent) {
        if (ringtoneAdapter != null) {
            ringtoneAdapter.notifyDataSetChanged();
        }
    }

    protected abstract void reloadFirstPage();

    /**
     * Runs on the work looper; a thrown exception is swallowed and treated as a failed (null)
     * result.
     */
    protected abstract RingtoneRankListRetEntity fetchRankList() throws Exception;

    protected abstract View createSlideHeaderView();

    protected abstract View createListLoadingView();

    public void clearHandlerMessages() {
        if (fragmentHandler != null) {
            fragmentHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles message 0: fetches one page and posts message 1 or 2 to fragmentHandler.
     */
    class DataLoadHandler extends SafeHandler {

        public DataLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (isLoading) {
                        isLoading = false;
                    }
                    RingtoneRankListRetEntity result = null;
                    try {
                        result = fetchRankList();
                    } catch (Exception e) {
                    }

                    // A response that is not OK records an E2 error report with its result code
                    // and posts message 2; no rows are touched.
                    if (result != null && !result.isOK()) {
                        if (reportPending) {
                            reportPending = false;
                            RingtoneApmReporter.reportRecord(RingtoneApmReporter.buildRecord("E2",
                                    result.getResCode(), 2, ""));
                        }

                        if (fragmentHandler != null && isAlive()) {
                            fragmentHandler.sendEmptyMessage(2);
                        }
                        return;
                    }
                    // This runs on the work looper, so the wait does not block the main thread;
                    // the result is posted afterwards only while the fragment is alive.
                    waitForFragmentFirstStart();
                    if (fragmentHandler != null && isAlive()) {
                        android.os.Message reportResp = new android.os.Message();
                        reportResp.obj = result;
                        reportResp.what = 1;
                        fragmentHandler.sendMessage(reportResp);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Message 1 shares the ImageRingtone in msg.obj; message 4 forwards a redraw to
     * fragmentHandler while the fragment is alive.
     */
    private class ShareHandler extends SafeHandler {
        public ShareHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    ImageRingtone svarInfo = (ImageRingtone) msg.obj;
                    ShareUtils.shareSinger(getActivity(), svarInfo.getName(), svarInfo.getSingerName(),
                            svarInfo.getCoverUrl(), svarInfo.getUrl(), "");
                    break;
                case 3:

                    break;
                case 4:
                    if (fragmentHandler != null && isAlive()) {
                        fragmentHandler.sendEmptyMessage(4);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A valid headerBitmap is reused at once. Otherwise nothing happens unless headerImageUrl is
     * set, and the source image comes from imageSourceUrl. If it is not cached yet, the default
     * drawable shows until the callback merges the image.
     */
    protected void loadHeaderBackground() {
        try {
            if (BitmapUtils.isValid(headerBitmap)) {
                getKGPullListDelegate().getPullListView().setSlideHeaderBackground(headerBitmap);
                return;
            }
            if (TextUtils.isEmpty(headerImageUrl)) {
                return;
            }
            String url = DisplayUtils.getSizedImageUrl(getContext(), imageSourceUrl);
            imageCacheKey = StoragePaths.netBillClassficationDir + StringUtils.toFileName(imageSourceUrl);
            final Bitmap source = imageLoader.loadImage(url, imageCacheKey, new AsyncImageLoader.ImageLoadCallback() {

                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap == null || TextUtils.isEmpty(imageUrl)) {
                        return;
                    }
                    loadBlurredHeaderBg(bitmap);
                }
            });
            if (source == null) {
                getKGPullListDelegate().getPullListView().setSlideHeaderBackground(R.drawable.bzx);
            } else {
                loadBlurredHeaderBg(source);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Loads headerImageUrl with "/{size}/" taken out, for example ".../{size}/a.jpg" becomes
     * ".../a.jpg", then merges it with source into headerBitmap, from the cache or later in the
     * callback.
     */
    private void loadBlurredHeaderBg(final Bitmap source) {
        String url = !TextUtils.isEmpty(headerImageUrl) ? headerImageUrl.replace("/{size}/", "/") : headerImageUrl;
        String imageCacheKey = StoragePaths.netBillClassficationDir + StringUtils.toFileName(headerImageUrl);
        final Bitmap temp = imageLoader.loadImage(url, imageCacheKey, new AsyncImageLoader.ImageLoadCallback() {

            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap == null || TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                try {
                    // Merging can run out of memory; the error is logged, and the previous
                    // background stays.
                    headerBitmap = BitmapUtils.mergeBitmaps(bitmap, source);
                    getKGPullListDelegate().getPullListView().setSlideHeaderBackground(headerBitmap);
                } catch (OutOfMemoryError err) {
                    DebugLog.printException(err);
                }

            }
        });

        if (temp != null) {
            headerBitmap = BitmapUtils.mergeBitmaps(temp, source);
            getKGPullListDelegate().getPullListView().setSlideHeaderBackground(headerBitmap);
        }
    }

    /**
     * Swaps in the default drawable and cancels image loads; onFragmentRestart loads the header
     * again, reusing headerBitmap if it is still valid.
     */
    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        getKGPullListDelegate().getPullListView().setSlideHeaderBackground(R.drawable.bzx);
        imageLoader.cancelAll();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Hides the edit-mode header, the edit-mode bar and the skin frame whenever the fragment
        // pauses.
        hideBottomViews();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        loadHeaderBackground();
    }

    protected void requestLoadMore() {

        // Loads only when no request is running and either there is no cursor and no rows (first
        // page) or there is a cursor and rows (next page). Rows with no cursor mean the last page,
        // so the call does nothing.
        if (((TextUtils.isEmpty(nextPage) && ringtoneAdapter.getCount() < 1) || (!TextUtils.isEmpty(nextPage) && ringtoneAdapter.getCount() > 0)) && !isRequesting) {
            isRequesting = true;

            // Replaces any queued load and posts a new one 50 ms later, so rapid calls collapse
            // into one fetch.
            dataHandler.removeMessages(0);
            dataHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * Subclass hooks called from the list's scroll listener before the base fade and paging logic.
     */
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
    }
}
