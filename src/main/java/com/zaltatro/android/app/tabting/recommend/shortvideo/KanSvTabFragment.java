/*
 * Shows a two-column grid of short videos inside a tabbed parent page, loads it page by page
 * through a presenter, and reports exposure, browse depth and viewing time. loadData picks the
 * page number and city filter and asks the presenter; the presenter answers through showVideoList
 * or showError. bindVideoList then either replaces the list (refresh) or appends a de-duplicated
 * page. Visibility changes from many lifecycle hooks all pass through handleFragmentVisible, which
 * keeps a single visible flag and records pauseTime for autoRefresh. EventBus events, registered
 * in onViewCreated and unregistered in onDestroyView, keep the grid in step with the player page
 * and with city changes.
 */
package com.zaltatro.android.app.tabting.recommend.shortvideo;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.fxshortvideo.router.SvRouter;
import com.zaltatro.android.app.fanxing.fxshortvideo.router.SvRouterImpl;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.ScrollableGridLayoutManager;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.BaseTabFrament;
import com.zaltatro.android.audioidentify.download.FufuRadarAppDownloader;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.airec.protocol.AiRecReportProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.event.SystemConfigUpdateEvent;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.helper.BrowseReporter;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.shortvideo.helper.VisibilityTracker;
import com.zaltatro.fanxing.shortvideo.entity.BrowesDepthEntity;
import com.zaltatro.fanxing.shortvideo.event.RecordEntryConfigEvent;
import com.zaltatro.fanxing.shortvideo.player.mvp.cache.SvDataChangeEvent;
import com.zaltatro.fanxing.shortvideo.player.mvp.cache.SvPlayChangeEvent;
import com.zaltatro.fanxing.shortvideo.player.mvp.cache.SvTingHeaderScrollEvent;
import com.zaltatro.fanxing.tingtab.TingSvVideoEntity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.fanxing.util.CityNames;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.NetworkUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.play.SvPlayJumper;
import com.zaltatro.shortvideo.statistics.SVStatisticsUtil;
import com.zaltatro.shortvideo.util.SvGridSpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The fragment is the presenter's view (showVideoList, showError, showVideoDetail,
 * dismissLoading), the adapter's click listener and a skin listener, so all three kinds of
 * callback arrive here.
 */
@FragmentId(
        value = 512669811
)
public class KanSvTabFragment extends BaseTabFrament implements ShortVideoContract.View, ShortVideoAdapter.OnItemClickListener, SkinAware {

    /**
     * Created once in onCreate and detached in onDestroyView; loadData does nothing while it is
     * null.
     */
    private ShortVideoContract.Presenter presenter;

    private KGRecyclerView recyclerView;
    private EmptyViewHelper emptyTipView;
    private XCommonLoadingLayout loadingLayout;
    private View loadingHeaderView;
    private View skinBackgroundView;
    /**
     * One-based page of the last delivered result, set only by showVideoList; it drives the next
     * page number and is passed to the player.
     */
    private int currentPage = 1;
    /**
     * Set once the loading header's parent has full-span params, so later refreshes skip
     * re-applying them.
     */
    private boolean headerParamsApplied;
    /**
     * Checked together with isTabSelected before page show and hide handling; it starts true.
     */
    private boolean isTabEnabled = true;
    /**
     * Last city choice; its province id, and its city id unless it is province-level, feed every
     * list load and the player bundle.
     */
    private CityChangeEvent cityEvent;
    private String emptyMessage;
    private ShortVideoAdapter adapter;
    private ScrollableGridLayoutManager layoutManager;
    private BrowseReporter browseReporter;
    private SvRouter router;
    /**
     * Index of the clicked video in the filtered list sent to the player; play-change events that
     * resolve to this position are ignored.
     */
    private int selectedPosition;
    /**
     * Zero means "not read yet"; autoRefresh and the config-update event fill it from config in
     * milliseconds.
     */
    private long refreshIntervalMs;
    /**
     * Elapsed-realtime stamp of the last time the tab was hidden; autoRefresh measures the hidden
     * time from it.
     */
    private long pauseTime;
    private boolean fromKugouX;
    /**
     * lastScrollPage holds the last scrollY whose items were reported, with -1 meaning none yet.
     */
    private int emptyIconRes, lastScrollPage = -1;
    /**
     * Ids seen at least two-thirds on screen that still await the recommendation report; flushed
     * in batches by reportRecordedData.
     */
    private Set<String> pendingReportIds = new HashSet<>();
    /**
     * Every id ever queued since the last refresh, so each video is queued at most once per list
     * load; cleared when a refresh replaces the list.
     */
    private Set<String> reportedIds = new HashSet<>();
    /**
     * From the last page result; false stops the scroll listener from asking for more.
     */
    private boolean hasNextPage;
    /**
     * True while a non-append load is in flight; bindVideoList uses it to choose between replacing
     * and appending.
     */
    private boolean isRefreshing;
    /**
     * Start of the current visible session, used by reportTabShowTime.
     */
    private long visibleStartTime;
    private boolean isTabSelected;
    /**
     * Last state passed to handleFragmentVisible; repeated calls with the same value are dropped.
     */
    private boolean fragmentVisible;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            // State 0 is the idle state, so paging and exposure reports run only after a scroll
            // settles.
            if (newState == 0) {
                int last = lastVisiblePosition();
                // 滚动停止且已到底部时加载下一页
                if (adapter != null && last >= adapter.getCount() - 1
                        && hasNextPage && checkNetwork()) {
                    // Type 2 is the append load: it leaves isRefreshing false and asks for
                    // currentPage + 1.
                    loadData(2, false);
                }
                reportVisibleItems();
            }
            // Lets the base class react to the settled scroll after this class's own paging and
            // reports.
            if (newState == 0) {
                onScrollStop();
            }
        }
    };

    /**
     * Both fields belong to the base class; the tab position comes from the tab config key used
     * throughout this class.
     */
    public KanSvTabFragment() {
        this.logTag = "ShortVideoTabFragment";
        this.tabPosition = TabConfig.indexOfKey("f");
    }

    /**
     * Returns the host activity, or null while detached.
     */
    @Override
    public Activity tryMarkVisible() {
        return super.getActivity();
    }

    /**
     * Events from the player are handled only while the page is in state 99 and this tab is the
     * current one.
     */
    private boolean isShortVideoTabActive() {
        return pageState == 99 &&
                currentTab == TabConfig.indexOfKey("f");
    }

    /**
     * The presenter is created only if absent; the helpers are initialised before any view exists,
     * and initBrowseReporter must run before the first list is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = new ShortVideoPresenter();
            presenter.attachView(this);
        }
        SvPlayJumper.asyncInit();
        ShortVideoAnalytics.init();
        ShortVideoManager.getInstance().init(getContext());
        ShortVideoConfig.init(getContext());
        initBrowseReporter();
    }

    /**
     * True once the fragment is no longer alive or its activity is gone or finishing; reporting
     * paths use it to bail out.
     */
    public boolean isActivityGone() {
        return !isAlive() || getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all wiring happens in onViewCreated.
        return inflater.inflate(R.layout.bde, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading header is inflated detached from any parent and is added to the list only
        // while a refresh runs.
        emptyTipView = new EmptyViewHelper((TextView) view.findViewById(R.id.ggv));
        loadingHeaderView = View.inflate(getActivity(), R.layout.aj4, null);
        loadingLayout = (XCommonLoadingLayout) loadingHeaderView.findViewById(R.id.fbx);

        // getArguments() must be non-null here, so the fragment has to be started with an
        // arguments bundle.
        fromKugouX = getArguments().getBoolean("bundle_from_kugou_x");
        // In this mode the fragment shows its own title bar with the skin background and no back
        // button.
        if (fromKugouX) {
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            skinBackgroundView = findViewById(R.id.d_q);
            skinBackgroundView.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
            enableTitleDelegate();
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            initDelegates();
            getTitleDelegate().setTitle((CharSequence) "短视频");
            getTitleDelegate().setBackVisible(false);
            getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
                @Override
                public void onTitleClick(View view) {
                    // A title tap scrolls smoothly back to the first item, but only when the list
                    // has items.
                    if (recyclerView != null && adapter.getCount() > 0) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            });
        }

        recyclerView = (KGRecyclerView) view.findViewById(android.R.id.list);
        // The tag marks this list for code that looks it up by that key.
        recyclerView.setTag(R.id.an7, "kan_video_tab");
        recyclerView.addOnScrollListener(scrollListener);
        enablePlayListenPartBarDelegate(recyclerView);
        ensurePlayListenPartBarFooter(recyclerView);
        // The router opens the player, entry, topic, city and new pages from item clicks.
        router = new SvRouterImpl(1);
        adapter = new ShortVideoAdapter(this, this);
        // Two columns; when the parent is the main tab page, the manager is linked to the parent's
        // scrollable layout.
        layoutManager = new ScrollableGridLayoutManager(getContext(), 2);
        if (getParentFragment() instanceof TingMainFragment) {
            layoutManager.setKtvScrollableLayout(((TingMainFragment) getParentFragment()).scrollableLayout);
        }
        // 4.5dp spacing between grid cells, converted to pixels for the decoration.
        int spacing = DisplayUtils.dp2px(context, 4.5f);
        recyclerView.addItemDecoration(new SvGridSpaceItemDecoration(spacing));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setupIdentifyButton();
        // Applies the current skin at startup the same way a later skin change would.
        onSkinAllChanged();
        registerEventBus();
        // The check only shows a toast or offline tip; the first load starts whatever it returns.
        checkNetwork();
        // Type 5 with loadVideoDetail true is a full refresh that always asks for page 1.
        loadData(5, true);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In split screen the cell sizes depend on the new width, so every cell is rebound.
        if (DisplayUtils.isSplitScreen(getActivity())) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        DebugLog.debug("lzm", "onDestroyView");
        // The hidden state is reported before the presenter and reporter are released, while the
        // list still holds data for the depth report.
        handleFragmentVisible(false);
        dispatchVisibility(false, false);
        if (this.presenter != null) {
            this.presenter.detachView();
        }
        if (this.browseReporter != null) {
            this.browseReporter.release();
        }
        super.onDestroyView();
        // Unregistering stops the EventBus handlers from running against a destroyed view.
        unregisterEventBus();
    }

    /**
     * 接受到播放内容变更事件
     */
    public void onEventMainThread(SvPlayChangeEvent event) {
        // Ignores the event unless this tab is the one on screen.
        if (!isShortVideoTabActive()) {
            return;
        }
        if (event == null) {
            return;
        }

        // 25 is the "key.from" value this tab puts in the player bundle, so only players opened
        // from here move this list.
        if (event.mFrom != 25) {
            return;
        }

        // Resolves the playing video to a list position; if it equals the clicked position,
        // nothing has changed.
        int pos = findEventPosition(event);
        if (pos == selectedPosition) {
            return;
        }

        // If the parent header is not fully collapsed yet, it is marked collapsed and the event is
        // posted so the header scrolls away before the list moves.
        if (headerScrollPosition < scrollOffset) {
            headerScrollPosition = scrollOffset;
            EventBus.getDefault().post(new SvTingHeaderScrollEvent(event));
        }
        // Bounds-checks the event index, then puts the playing item at the top of the grid with no
        // offset.
        if (event.index > -1 && event.index < adapter.getCount()) {
            layoutManager.scrollToPositionWithOffset(findEventPosition(event), 0);
        }

    }

    /**
     * Reports whether the identify app is installed and whether the entry switch is on; it runs at
     * the start of each visible session.
     */
    private void reportIdentifyConfig() {
        boolean visible = ConfigManager.getInstance().getBoolean(AppConstants.IDENTIFY_ENTRY_SWITCH, true);
        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.IDENTIFY_ENTRY_SHOW)
                .setSvar1(FufuRadarAppDownloader.isAppInstalled() ? "是" : "否")
                .setSvar2(visible ? "打开" : "关闭"));
    }

    /**
     * Reads the entry text and the on/off switch from config; a missing switch counts as on, and
     * an empty text falls back to a fixed prompt.
     */
    private void setupIdentifyButton() {
        String name = ConfigManager.getInstance().getString(AppConstants.IDENTIFY_ENTRY_TEXT);
        boolean visible = ConfigManager.getInstance().getBoolean(AppConstants.IDENTIFY_ENTRY_SWITCH, true);
        findViewById(R.id.jh2).setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onIdentifyClick();
            }

            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so a failure inside it never blocks the click itself.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable tr) {
                }
                handleClick(v);
            }
        });
        // The switch hides or shows the whole entry container.
        findViewById(R.id.jh0).setVisibility(visible ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) findViewById(R.id.jh1);
        if (TextUtils.isEmpty(name)) {
            textView.setText("试试一键识别短视频音乐");
        } else {
            textView.setText(name);
        }
    }

    protected void onIdentifyClick() {
        // Opens the identify app when it is installed; otherwise the web page at the configured
        // URL opens in a web fragment without a playing bar.
        if (FufuRadarAppDownloader.isAppInstalled()) {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.IDENTIFY_OPEN_APP));
            FufuRadarAppDownloader.getInstance().launchApp();
        } else {
            openIdentifyPage();
        }
    }

    protected void openIdentifyPage() {
        String url = ConfigManager.getInstance().getString(AppConstants.IDENTIFY_WEB_URL);
        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.IDENTIFY_OPEN_WEB));
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        startFragment(KGFelxoWebFragment.class, bundle);
    }

    /**
     * 找到事件事件在列表中的位置
     *
     * @param event 切换事件
     * @return 列表position
     */
    private int findEventPosition(SvPlayChangeEvent event) {
        // Scans forward from event.index for the same video id and returns the first match; with
        // no match it returns event.index unchanged. For example, index 3 with the id at position
        // 5 returns 5.
        int count = adapter.getCount();
        List<TingSvVideoEntity> data = adapter.getItems();
        for (int i = event.index; i < count; i++) {
            TingSvVideoEntity draftEntity = data.get(i);
            if (TextUtils.equals(event.mVideoId, draftEntity.id)) {
                return i;
            }
        }
        return event.index;
    }

    /**
     * 获取更多
     *
     * @param event
     */
    public void onEventMainThread(final SvDataChangeEvent event) {
        if (!isShortVideoTabActive()) {
            return;
        }

        if (event == null) {
            return;
        }

        if (event.mFrom != 25) {
            return;
        }

        // Pages fetched on the player side are appended here: isRefreshing is cleared so
        // bindVideoList appends, with type 2.
        isRefreshing = false;
        showVideoList(event.mPage, event.mHasNext, event.getTingSvTabVideos(), 2);
    }

    /**
     * 同城与地区切换
     */
    public void onEventMainThread(final CityChangeEvent event) {
        if (event == null) {
            return;
        }

        // The new city is kept for later loads even when the adapter does not exist yet.
        cityEvent = event;
        if (adapter != null) {
            // The header detail is reloaded only when the list already has items; a province-level
            // choice sends an empty city id.
            if (presenter != null && !adapter.getItems().isEmpty()) {
                presenter.loadVideoDetail(event.provinceId, event.isProvince ? "" : event.cityId);
            }
            String label;
            // Province-level choices, and choices with no city name, show the formatted province
            // name, or a default label when that is empty; otherwise the formatted city name.
            if (event.isProvince || TextUtils.isEmpty(event.cityName)) {
                label = TextUtils.isEmpty(event.provinceName) ? "同城" : CityNames.formatProvince(event.provinceName);
            } else {
                label = CityNames.formatCity(event.cityName);
            }

            adapter.setSameCityLabel(label);
        }
    }

    /**
     * Fails with a toast when there is no network, or with an offline tip when the app is in
     * offline mode; true only when both checks pass.
     */
    private boolean checkNetwork() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            showToast(R.string.b2p);
            return false;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getActivity());
            return false;
        }
        return true;
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Every type other than 2 is a refresh (5 first load or retry, 7 auto refresh, 8 load
     * request). A refresh scrolls to the top and shows the loading header; an append asks for the
     * next page.
     */
    private void loadData(final int loadListType, final boolean loadVideoDetail) {
        // Set before the presenter check, so it reflects the latest request even if no load
        // starts.
        isRefreshing = loadListType != 2;
        if (presenter == null) {
            return;
        }

        if (isRefreshing) {
            jumpToTop();
            if (recyclerView != null && loadingHeaderView != null) {
                // The header is looked up by the loading layout id so it is never added twice.
                if (recyclerView.getmHeaderArea().findViewById(R.id.fbx) == null) {
                    loadingLayout.startLoading();
                    recyclerView.addHeaderView(loadingHeaderView);
                    // Must run after addHeaderView, because the header's parent exists only once
                    // it is attached.
                    applyHeaderParams();
                }
            }
        }

        // Page worked through: detail loads and pages 10 and up restart at 1; otherwise, with
        // currentPage 3 a refresh asks for 4 if hasNextPage, else 3, and an append asks for 4.
        int page = 1;
        if (loadListType != 2) {
            if (!loadVideoDetail && currentPage < 10) {
                page = hasNextPage ? currentPage + 1 : currentPage;
            }
        } else {
            page = currentPage + 1;
        }
        String provinceId = "";
        String cityCode = "";
        if (cityEvent != null) {
            provinceId = cityEvent.provinceId;
            // A province-level choice sends an empty city code so the whole province is loaded.
            cityCode = cityEvent.isProvince ? "" : cityEvent.cityId;
        }
        presenter.loadVideoList(loadListType, page, provinceId, cityCode);

    }

    /**
     * 让加载头部占满整行
     */
    private void applyHeaderParams() {
        // Gives the header's LinearLayout parent full-span grid params so the loading view spans
        // both columns; the flag is set only when that succeeds.
        if (!headerParamsApplied) {
            View loadingView = (View) loadingHeaderView.getParent();
            if (loadingView != null) {
                if (loadingView instanceof LinearLayout) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setFullSpan(true);
                    loadingView.setLayoutParams(layoutParams);
                    headerParamsApplied = true;
                }
            }
        }
    }

    /**
     * Jumps without animation; loadData calls it before each refresh.
     */
    public void jumpToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

    }

    @Override
    public void onPageShow() {
        // Marks the tab hidden: it ends the visible session, flushes exposure data and passes
        // hidden to sub-fragments. It runs only when this tab is enabled and selected.
        DebugLog.debug("lzm", "onMainTabPause");
        if (!isTabEnabled || !isTabSelected) {
            return;
        }
        handleFragmentVisible(false);
        reportVisibleRange();
        reportRecordedData();
        dispatchVisibility(false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisibility(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisibility(false, true);
    }

    @Override
    public void onPageHide() {
        // Marks the tab visible again and auto-refreshes when the user is still near the top, with
        // the first visible position at 4 or less.
        DebugLog.debug("lzm", "onMainTabResume");
        if (!isTabEnabled || !isTabSelected) {
            return;
        }

        handleFragmentVisible(true);
        dispatchVisibility(true, false);
        if (firstVisiblePosition() <= 4) {
            autoRefresh();
        }
    }

    @Override
    public void onSubTabChange(int tabIndex, boolean fromUser) {
        DebugLog.debug("lzm", "onSubTabChanged-" + tabIndex);
        super.onSubTabChange(tabIndex, fromUser);
        // The tab is visible only when enabled and the selected index matches this tab's key.
        isTabSelected = (tabIndex == TabConfig.indexOfKey("f"));
        boolean visible = isTabEnabled && isTabSelected;
        handleFragmentVisible(visible);
        dispatchVisibility(visible, false);

        if (visible) {
            autoRefresh();
        } else {
            // On leaving, the hide time is stamped and any pending exposure ids are flushed.
            pauseTime = SystemClock.elapsedRealtime();
            reportVisibleRange();
            reportRecordedData();
        }

    }

    @Override
    public void onFragmentPause() {
        DebugLog.debug("lzm", "onFragmentPause");
        super.onFragmentPause();
        // Exposure is recorded and flushed before the visible session is closed.
        reportVisibleRange();
        reportRecordedData();
        handleFragmentVisible(false);
        dispatchVisibility(false, true);
    }

    @Override
    public void onFragmentResume() {
        DebugLog.debug("lzm", "onFragmentResume");
        super.onFragmentResume();
        handleFragmentVisible(true);
        dispatchVisibility(true, false);
    }

    @Override
    public void onSkinAllChanged() {
        // Rebinds all cells and reapplies the skin background when the title bar mode created it.
        if (this.adapter != null) {
            this.adapter.refresh();
            this.adapter.notifyDataSetChanged();
        }
        if (skinBackgroundView != null) {
            skinBackgroundView.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }

    }

    @Override
    public void updateSkin() {
        onSkinAllChanged();
    }

    @Override
    public int getTabIndex() {
        return TabConfig.indexOfKey("f");
    }

    private void startExpose() {
        // Counts one tab exposure, fired at the start of each visible session.
        UmsAgent.onEventWithId(getActivity(), "fx_ting_main_sv_tab_show");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLog.debug("lzm", "setUserVisibleHint-" + isVisibleToUser);
        handleFragmentVisible(isVisibleToUser);
        dispatchVisibility(isVisibleToUser, false);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only on a real change of state. Showing starts the session timer and sends the exposure
     * and identify reports; hiding sends show time and depth and stamps pauseTime.
     */
    private void handleFragmentVisible(boolean visible) {
        if (visible == fragmentVisible) {
            return;
        }

        fragmentVisible = visible;
        DebugLog.debug("lzm", "handleFragmentVisible-" + visible);
        if (visible) {
            visibleStartTime = SystemClock.elapsedRealtime();
            startExpose();
            reportIdentifyConfig();
        } else {
            reportTabShowTime();
            reportDepth();
            pauseTime = SystemClock.elapsedRealtime();
        }
    }

    private void dispatchVisibility(boolean visible, boolean deliverSubFragment) {
        // deliverSubFragment is true only on paths that also pause, letting the tracker forward
        // the state to child fragments.
        VisibilityTracker.dispatch(this, visible, deliverSubFragment);
    }

    @Override
    public void setPresenter(ShortVideoContract.Presenter presenter) {

    }

    @Override
    public void onReleaseView() {
    }

    private void autoRefresh() {
        // Config value in minutes: the default 2 gives 120000 ms. A config value of 0 or less
        // turns auto refresh off.
        if (0L == refreshIntervalMs) {
            refreshIntervalMs = ShortVideoConfig.getInt("ting_videotab_refurbish", 2) * 60 * 1000;
        }

        FxLog.d("KanVideoTabFragment", "autoRefresh: " + refreshIntervalMs);
        if (refreshIntervalMs <= 0L) {
            return;
        }

        // Refreshes only after the tab has been hidden at least the full interval; with 120000 ms,
        // a 90 s absence does nothing.
        if (SystemClock.elapsedRealtime() - pauseTime < refreshIntervalMs) {
            return;
        }

        // Type 7 is a refresh that keeps the current page logic rather than forcing page 1.
        loadData(7, false);
    }

    private void reportTabShowTime() {
        // Sessions of 300 ms or less are not reported, so quick tab flicks are skipped.
        long spendTime = SystemClock.elapsedRealtime() - visibleStartTime;
        if (spendTime > 300L) {
            UmsAgent.onEventWithLabel(getActivity(), "fx_ting_main_sv_tab_show_time",
                    String.valueOf(spendTime));
        }
    }

    /**
     * scrollOffset is the parent header's height; headerScrollPosition is the parent's last
     * scrollY.
     */
    int scrollOffset = 0, headerScrollPosition = 0;

    @Override
    public void onScrollUpdate(int topPosition, int headerHeight, int tabHeight) {
        super.onScrollUpdate(topPosition, headerHeight, tabHeight);
        scrollOffset = headerHeight;
        // When the parent reports position 0, the list is reset to its first item too.
        if (recyclerView != null && topPosition == 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, int dist) {
        super.onScrollChanged(scrollY, dist);
        // While the parent header is still scrolling, visible items are reported once for each new
        // scrollY value.
        if (scrollY < scrollOffset) {
            if (lastScrollPage != scrollY) {
                lastScrollPage = scrollY;
                reportVisibleItems();
            }
        }
        headerScrollPosition = scrollY;
    }

    @Override
    public String getPagePath() {
        return "短视频";
    }

    private void reportVisibleItems() {
        // Skips reporting once the activity is gone, since the views are no longer valid.
        if (isActivityGone()) {
            return;
        }

        if (browseReporter != null && adapter != null) {
            browseReporter.reportBrowse(adapter.getItems());
        }

        reportVisibleRange();
    }

    private void reportVisibleRange() {
        int[] range = getVisibleRange();
        // Nothing is recorded when no range is available.
        if (range == null || range.length < 2) {
            return;
        }

        recordVisibleData(range[0], range[1]);
    }

    public int[] getVisibleRange() {
        // Returns data-list indexes: adapter positions minus header rows, each clamped at 0. For
        // example, one header with positions 0 to 5 gives 0 to 4; it is null before setup or when
        // nothing is laid out.
        if (recyclerView == null || layoutManager == null || adapter == null) {
            return null;
        }

        int startPos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastVisibleItemPosition();
        if (startPos < 0 || endPos < 0) {
            return null;
        }

        // 扣除RecyclerView中Header的个数
        int headerCount = recyclerView.headerAreaCount();
        if (headerCount > 0) {
            startPos = startPos - headerCount;
            endPos = endPos - headerCount;

            if (startPos < 0) {
                startPos = 0;
            }

            if (endPos < 0) {
                endPos = 0;
            }
        }
        return new int[]{startPos, endPos};
    }

    private void recordVisibleData(int startPos, int endPos) {
        DebugLog.debug("AI_REPORT", "recordData start:" + startPos + "  endPos :" + endPos);
        int count = adapter.getCount();
        // Stops at the end of the data even if the range runs past it.
        while (startPos <= endPos && startPos < count) {
            // The header count is added back to turn the data index into a layout position.
            View view = layoutManager.findViewByPosition(startPos + recyclerView.headerAreaCount());
            OpusInfo opusInfo = adapter.getItem(startPos);
            // An item counts only when at least two-thirds of its view is on screen and it has a
            // non-empty id not already queued.
            if (ViewUtils.isVisibleRatio(view, 2f / 3f) && opusInfo != null) {
                String videoId = opusInfo.id;
                if (!TextUtils.isEmpty(videoId) && !reportedIds.contains(videoId)) {
                    pendingReportIds.add(videoId);
                    reportedIds.add(videoId);
                }
            }
            startPos++;
        }

        // Flushes once 90 ids are pending, so long sessions are sent in batches.
        if (pendingReportIds.size() >= 30 * 3) {
            reportRecordedData();
        }
    }

    private void reportRecordedData() {
        if (pendingReportIds.isEmpty()) {
            return;
        }

        if (DebugLog.isDebug()) {
            DebugLog.debug("AI_REPORT", "reportData " + pendingReportIds.toString());
        }
        try {
            // The set is copied and cleared before sending, so a failed send drops those ids
            // rather than resending them.
            ArrayList<String> videoIds = new ArrayList<>(pendingReportIds);
            pendingReportIds.clear();
            new AiRecReportProtocol().report(videoIds, 3, 0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBrowseReporter() {
        // The browse reporter asks this callback for the on-screen range and turns items into
        // depth records.
        this.browseReporter = new BrowseReporter<TingSvVideoEntity>("fx3_short_video_list_browse", new BrowseReporter.Callback<TingSvVideoEntity>() {
            // 列表头部占一个位置
            int offset = 1;

            @Override
            public int[] getBrowseRange() {
                int[] pos;
                if (layoutManager != null) {
                    pos = new int[]{-1, -1};
                    int startPos = layoutManager.findFirstVisibleItemPosition() - offset;
                    int lastPos = layoutManager.findLastVisibleItemPosition() - offset;
                    FxLog.d("chq reportListData ", startPos + ", " + lastPos);
                    // No range when both ends fall on the header.
                    if (startPos < 0 && lastPos < 0) {
                        return null;
                    }
                    // Scans forward for the first item whose view is on screen, then backward for
                    // the last. For example, positions 1 to 7 with item 1 off screen give a range
                    // of 1 to 6.
                    for (int i = startPos; i <= lastPos; i++) {
                        View view = layoutManager.findViewByPosition(i + offset);
                        if (view != null && ViewUtils.isVisibleOnScreen(view)) {
                            pos[0] = i;
                            break;
                        }
                    }
                    for (int i = lastPos; i >= startPos; i--) {
                        View view = layoutManager.findViewByPosition(i + offset);
                        if (view != null && ViewUtils.isVisibleOnScreen(view)) {
                            pos[1] = i;
                            break;
                        }
                    }
                    // A range with a missing or crossed end is treated as nothing on screen.
                    if (pos[0] > pos[1] || pos[0] == -1 || pos[1] == -1) {
                        return null;
                    }
                } else {
                    pos = null;
                }
                FxLog.d("KanVideoTabFragment", " getBrowesRange " + Arrays.toString(pos));
                return pos;
            }

            @Override
            public boolean isDetached() {
                // The reporter stops once the activity is gone.
                return isActivityGone();
            }

            @Override
            public BrowesDepthEntity toDepthEntity(TingSvVideoEntity target, int videoIndex) {
                if (target == null) {
                    return null;
                }

                BrowesDepthEntity entity = new BrowesDepthEntity();
                entity.videoId = target.getId();
                entity.videoFrom = target.videoFrom;
                // 25 marks the record as coming from this tab, the same source value given to the
                // player.
                entity.keyFrom = 25;
                entity.recommendId = target.recommendId;
                return entity;
            }

            @Override
            public List<BrowesDepthEntity> toDepthEntities(TingSvVideoEntity target, int video_begin, int video_end, int videoIndex) {
                return null;
            }
        });
    }

    /**
     * 列表最后一个可见item位置
     */
    private int lastVisiblePosition() {
        int last = 0;
        try {
            last = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : 0;
        } catch (Exception e) {
        }
        return last;
    }

    private int firstVisiblePosition() {
        int first = 0;
        try {
            first = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;
        } catch (Exception e) {
        }
        return first;
    }

    /**
     * 上报访问深度
     */
    private void reportDepth() {
        // Nothing is reported once the list or its views are gone.
        if (adapter == null || adapter.getItems().isEmpty() || recyclerView == null || layoutManager == null) {
            // 已经清空不再上报
            return;
        }

        // Depth is sent as a count of items, last position + 1; a depth of 0 is not reported.
        int depth = lastVisiblePosition();
        if (depth > 0) {
            UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_tab_video_video_depth", String.valueOf(depth + 1));
        }
    }

    @Override
    public void showVideoDetail(TingSvVideoEntity result) {
        if (adapter != null) {
            // The detail result becomes the adapter's header entity.
            adapter.setHeaderEntity(result);
        }
    }

    @Override
    public void showVideoList(int pageIndex, boolean hasNextPage, List<TingSvVideoEntity> data, final int type) {
        if (!isAlive()) {
            return;
        }

        // Paging state is updated before binding, so the next scroll-end load uses this page.
        this.hasNextPage = hasNextPage;
        this.currentPage = pageIndex;
        notifyTabStay(true, 0L);
        bindVideoList(data, type);
    }

    @Override
    public void showError(int code, String msg, final int type) {
        if (!isAlive()) {
            return;
        }

        // Failures go through onLoadFailed only while the fragment is alive.
        onLoadFailed(code, msg, type);
    }

    private void bindVideoList(List<TingSvVideoEntity> data, int type) {
        if (!isAlive()) {
            return;
        } else if (adapter == null) {
            return;
        }

        List<TingSvVideoEntity> list = adapter.getItems();
        if (browseReporter != null) {
            // The browse reporter restarts with the new batch and a 500 ms delay.
            browseReporter.reset();
            browseReporter.setData(data, 500L);
        }

        if (isRefreshing) {
            // A refresh compares only the first 40 old items: with 120 items, 40 are checked, and
            // any new count shows a tip.
            int start = list.size();
            start = (start >= 40) ? 40 : start;
            List<TingSvVideoEntity> src = list.subList(0, start);
            int moreVideo = countNewItems(src, data);
            if (moreVideo > 0 && emptyTipView != null) {
                String template = getResources().getString(R.string.bk0);
                String msg = String.format(template, moreVideo);
                emptyTipView.show(msg);
            }

            // Type 8 loads report whether the refresh brought anything new.
            if (type == 8) {
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.REFRESH_RESULT)
                        .setSvar1(getPagePath())
                        .setIvarr2((moreVideo > 0) ? "1" : "0");
                StatisticsReporter.report(task);
            }

            // The list is replaced in place and the exposure history is reset, so the new items
            // can be queued again.
            list.clear();
            reportedIds.clear();

            if (data != null && !data.isEmpty()) {
                list.addAll(data);
            }
            adapter.notifyDataSetChanged();
        } else {
            // removeDuplicates drops repeats from data itself before it is appended.
            removeDuplicates(list, data);
            // The insert position counts the header rows ahead of the data.
            int itemCount = list.size() + recyclerView.headerAreaCount();
            if (!data.isEmpty()) {
                list.addAll(data);
                adapter.notifyItemRangeInserted(itemCount, data.size());
            } else {
                NetworkUtil.showToast(getActivity(), "暂时没有新内容了");
            }
        }

        // An empty list after binding shows the empty state; otherwise the content view.
        if (list.isEmpty()) {
            setEmptyState("没有视频数据", com.zaltatro.common.R.drawable.empty_icon);
            showErrorView();
        } else {
            showContentView();
        }

        // The loading header is removed only if it is currently attached.
        if (recyclerView != null && loadingHeaderView != null) {
            View headerView = recyclerView.getmHeaderArea().findViewById(R.id.fbx);
            if (headerView != null) {
                loadingLayout.stopLoading();
                recyclerView.removeHeaderView(loadingHeaderView);
            }
        }
    }

    /**
     * 丢弃重复项
     *
     * @param src    原数据源
     * @param target 目标数据源
     */
    private void removeDuplicates(List<TingSvVideoEntity> src, List<TingSvVideoEntity> target) {
        // Only the last 100 existing items are checked, using the entity's equals and hashCode:
        // with 250 items, indexes 150 to 249. Repeats inside target are also removed, since each
        // kept item joins the set.
        if (target == null || target.isEmpty()) {
            return;
        }

        final int size = src.size();
        final int targetIndex = size <= 100 ? 0 : size - 100;
        List<TingSvVideoEntity> subList = src.subList(targetIndex, size);
        final HashSet<TingSvVideoEntity> set = new HashSet<>(subList);

        Iterator<TingSvVideoEntity> it = target.iterator();
        while (it.hasNext()) {
            TingSvVideoEntity entity = it.next();
            boolean naNew = set.add(entity);
            if (!naNew) {
                it.remove();
            }
        }
    }

    /**
     * 统计新数据的个数
     *
     * @param src    原数据源
     * @param target 目标数据源
     */
    private int countNewItems(List<TingSvVideoEntity> src, List<TingSvVideoEntity> target) {
        // An empty old list makes every incoming item count as new; repeats within target count
        // once.
        if (target == null || target.isEmpty()) {
            return 0;
        }

        if (src == null || src.isEmpty()) {
            return target.size();
        }

        int moreNum = 0;

        HashSet<TingSvVideoEntity> set = new HashSet<>(src);

        for (TingSvVideoEntity entity : target) {
            boolean naNew = set.add(entity);
            if (naNew) {
                ++moreNum;
            }
        }

        return moreNum;
    }

    private void onLoadFailed(int code, String msg, final int type) {
        notifyTabStay(false, 0L);
        // With items already shown, only a toast appears (no new content, or no network); an empty
        // list gets the retry state.
        if (adapter != null && !adapter.getItems().isEmpty()) {
            String errMessage = NetworkUtils.isNetworkConnected(getActivity()) ? "暂时没有新内容了" : "未找到可用的网络连接";
            NetworkUtil.showToast(getActivity(), errMessage);
        } else {
            setEmptyState("加载失败，轻触屏幕重试", R.drawable.e6_);
            showErrorView();
        }

        if (recyclerView != null && loadingHeaderView != null) {
            View headerView = recyclerView.getmHeaderArea().findViewById(R.id.d10);
            if (headerView != null) {
                loadingLayout.stopLoading();
                recyclerView.removeHeaderView(loadingHeaderView);
            }
        }

        // A failed type 8 load reports a refresh with no new items.
        if (type == 8) {
            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.REFRESH_RESULT)
                    .setSvar1(getPagePath())
                    .setIvarr2("0");
            StatisticsReporter.report(task);
        }
    }

    @Override
    public void dismissLoading() {
        // The empty view shows only when there are no items.
        if (adapter == null || adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    private void setEmptyState(String message, int iconRes) {
        // Stored for getEmptyHint, which the base class reads for the empty view text.
        emptyMessage = message;
        emptyIconRes = iconRes;
    }

    @Override
    public String getEmptyHint() {
        return emptyMessage;
    }

    private void showEmptyView() {
        // Pull-to-refresh is disabled and the list hidden whenever the empty or error view shows;
        // showContentView re-enables pull from the start.
        showLoading();
        setTabChangeListenerMode(PullToRefreshBase.Mode.DISABLED);
        recyclerView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        showLoadFailure();
        setTabChangeListenerMode(PullToRefreshBase.Mode.DISABLED);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void showContentView() {
        onDataLoaded();
        setTabChangeListenerMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    protected void onRetry() {
        // Retry runs a full refresh of page 1 only when the network check passes.
        if (checkNetwork()) {
            loadData(5, true);
        }
    }

    @Override
    protected View getContentView() {
        return recyclerView;
    }

    @Override
    public void onSkeletonItemCreated(View itemView) {
        // Matches each skeleton cell to a real cell, half of the screen width minus 39dp, at a 3:4
        // ratio. For example, 1080 px at density 3 gives (1080 - 117) / 2 = 481 wide and 641 high.
        int width = (DisplayUtils.getScreenWidth(getContext())
                - DisplayUtils.dip2px(39.0F)) / 2;

        View left = itemView.findViewById(R.id.left_icon);
        View right = itemView.findViewById(R.id.right_icon);

        left.getLayoutParams().width = width;
        left.getLayoutParams().height = width * 4 / 3;

        right.getLayoutParams().width = width;
        right.getLayoutParams().height = width * 4 / 3;
    }

    @Override
    protected int getSkeletonLayoutRes() {
        return R.layout.bmp;
    }

    @Override
    public int getSkeletonCount() {
        // Four skeleton rows.
        return 4;
    }


    @Override
    public void onLoadRequested(boolean pullToRefresh, boolean freeFlow, String oldCodeHash, String currCodeHash,
                           boolean lazyNetworkChange) {
        // Loads run only for requests that are not pulls, and only with network, as type 8.
        if (!pullToRefresh && checkNetwork()) {
            loadData(8, false);
        }

    }

    @Override
    public boolean canInterceptTouch() {
        return false;
    }

    @Override
    protected void onLoadTimeout() {

    }

    @Override
    public void scrollToTop(boolean smooth) {
        if (recyclerView != null) {
            if (smooth) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public boolean isAtTop() {
        // An empty list counts as at top; otherwise the first child must be position 0 and not
        // above the top padding.
        boolean result = true;
        View topView = recyclerView.getChildAt(0);
        if (topView != null) {
            result = recyclerView.getChildAdapterPosition(topView) == 0 && topView.getTop() >= recyclerView.getPaddingTop();
        }

        return result;

    }

    @Override
    public void onItemClick(TingSvVideoEntity entity, int position) {
        // Taps within 1000 ms of the previous one are ignored.
        if (ClickThrottle.isRapidTap(1000)) {
            return;
        }
        BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.SHORT_VIDEO_CLICK, "短视频"));
        if (router == null) {
            return;
        }

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.SHORT_VIDEO_ITEM_CLICK);
        task.setFt("短视频");
        StatisticsReporter.report(task);

        UmsAgent.onEventWithLabel(getActivity(), "fx_sv_ting_home_video_item_click_all", "" +
                (position));

        if (entity != null) {
            // Action types 1 to 4 open the entry, topic, city or new-videos page; any other type
            // plays the video.
            switch (entity.action_type) {
                case 1:
                    router.openEntry("");
                    break;
                case 2:
                    router.openTopicPage();
                    UmsAgent.onEventWithId(getActivity(), "fx3_short_video_home_topic_click");
                    break;
                case 3:
                    router.openCityPage(cityEvent);
                    UmsAgent.onEventWithId(getActivity(), "fx3_short_video_home_city_click");
                    break;
                case 4:
                    router.openNewPage();
                    UmsAgent.onEventWithId(getActivity(), "fx3_short_video_home_new_click");
                    break;
                default:
                    openVideoDetail(entity);
                    final String ext = SVStatisticsUtil.getStatisticsJson("videoFrom", entity
                            .videoFrom, "recommendId", entity.recommendId);
                    UmsAgent.onEventWithThreeParams(getActivity(), "fx_sv_ting_home_video_video_click", "" + (position),
                            entity.id, "30", ext);
                    break;
            }
        }
    }

    private void openVideoDetail(TingSvVideoEntity clickedItem) {
        // The adapter's list must be an ArrayList, because it is cast directly.
        ArrayList<TingSvVideoEntity> data = (ArrayList<TingSvVideoEntity>) adapter.getItems();
        if (data == null || data.isEmpty()) {
            return;
        }

        // 过滤多余的Cell类型
        final ArrayList<TingSvVideoEntity> records = new ArrayList<>();
        final int dataSize = data.size();
        for (int i = 0; i < dataSize; ++i) {
            TingSvVideoEntity record = data.get(i);
            if (record.isOperateType()) {
                continue;
            }
            records.add(record);
        }

        // 找到点击的位置，传给播放页
        int clickedIndex = 0;
        for (int i = 0; i < records.size(); ++i) {
            if (clickedItem.equals(records.get(i))) {
                clickedIndex = i;
                break;
            }
        }

        String cityCode = "";
        String provinceId = "";
        if (cityEvent != null) {
            cityCode = cityEvent.isProvince ? "" : cityEvent.cityId;
            provinceId = cityEvent.provinceId;
        }

        // Remembered so play-change events for the same video do not scroll the list.
        selectedPosition = clickedIndex;

        Bundle data2 = new Bundle();
        // The source value 25 is what the play and data events from the player must carry for this
        // tab to act on them.
        data2.putInt("key.from", 25);
        data2.putParcelableArrayList("key.videos.list", records);
        data2.putString("key.city.code", cityCode);
        data2.putString("key.area.code", provinceId);
        data2.putInt("key.position", clickedIndex);
        data2.putInt("key.page.index", currentPage);

        router.openPlayer(this, data2);
    }

    public void onEventMainThread(SystemConfigUpdateEvent event) {
        ShortVideoController.onRecordEntryConfigChanged();
        // The refresh interval is re-read so new config takes effect on the next autoRefresh.
        refreshIntervalMs = ShortVideoConfig.getInt("ting_videotab_refurbish", 2) * 60 * 1000;
    }

    public void onEventMainThread(RecordEntryConfigEvent event) {
        // Passes the record-entry config change on to the controller.
        ShortVideoController.onRecordEntryConfigChanged();
    }
}
