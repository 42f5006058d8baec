/*
 * Shows a bestseller song ranking page with four tabs, titled from the today, month, year and
 * total strings. Each tab owns its own list, adapter, favorite-song presenter and paging
 * presenter, all held in parallel arrays indexed by tab position and by the shared field viewType.
 * onViewCreated must run initArguments before initViews, because initViews sizes every per-tab
 * array from tabTitles and reads feeConfigValues. A nested scrolling parent drives the header: its
 * offsets fade and recolor the title bar, over-scroll deltas stretch the header container, and a
 * release animates it back. Header artwork is a per-tab cached bitmap merged from two chained
 * Glide loads, and menu, click and broadcast callbacks act on whichever tab viewType points at.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.LocationDelegateManager;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.widget.AlbumRankAdapter;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.widget.AlbumRankHelper;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingDataLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.singlesong.FavoriteSongPresenter;
import com.zaltatro.android.netmusic.bills.rankinglist.singlesong.NestedScrollingParentLayout;
import com.zaltatro.android.netmusic.bills.rankinglist.singlesong.RankingSongAdapter;
import com.zaltatro.android.netmusic.bills.singer.dialog.DetailInfoDialog;
import com.zaltatro.android.netmusic.discovery.exposure.SongAdapterExposureHandler;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.handler.FragmentMessageHandler;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.apm.ApmTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.trace.PlayTraceInfo;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click, location, swipe-tab and row-button listener, so pager callbacks, header
 * buttons and row buy buttons all arrive in this class and are routed by viewType.
 */
@FragmentId(id = 301324212)
public class RankingSingleSongFragment extends DelegateFragment implements View.OnClickListener, LocationDelegateManager.Listener, DelegateHelper.DelegateListener, RankingSongAdapter.OnItemButtonListener {

    /**
     * One adapter per tab; index i always matches tabTitles index i, so songAdapters[viewType] is
     * the visible list.
     */
    private RankingSongAdapter[] songAdapters;
    private KGRecyclerView[] recyclerViews;

    protected String sortType = "day";
    protected String path;
    private boolean fromMyAsset = false;
    protected String imageUrl;
    protected String albumImageUrl;
    protected AsyncImageLoader asyncImageLoader;

    private ImageView headImageView;
    private View headZoomView;
    /**
     * Merged header bitmap per tab, cached so returning to a tab reuses it instead of loading
     * again; setTabImageUrl clears an entry when that tab's URL changes.
     */
    protected Bitmap[] headBitmaps;
    /**
     * Running sum of clamped zoom steps since the last release; zoomHeadPic stops stretching once
     * it passes one seventh of the screen height, and endZoomHeadPic resets it to zero.
     */
    private int zoomOffset;
    /**
     * Holds the negated previous step, which zoomHeadPic adds back into the next incoming delta;
     * it is zero between gestures.
     */
    private int zoomBase;

    /**
     * Index of the visible tab, 0 to 3, matching tabTitles; the jump_to_tab argument can override
     * the starting value.
     */
    private int viewType = 0;
    private View headContainer;
    private View tabViews[];
    /**
     * Rank ids for the four tabs in tab order, each read from fee config with a built-in fallback;
     * passed to the paging presenters, and entry 0 is also used to fetch the rank details.
     */
    private int[] feeConfigValues;

    private AlbumRankAdapter albumRankAdapter;

    private TextView timeStampText;
    private Button buyAlbumButton;
    private View playAllButton;
    private View timeStampView;
    private View albumInfoContainer;

    LocationDelegate[] delegates;

    /**
     * Per-tab wrappers that own each list and route row menus and clicks to songMenuListener.
     */
    RecyclerViewDelegate[] pullDelegates;
    private int startHeight;
    private int scrollHeight;
    private int lastScrollY;
    private NestedScrollingParentLayout scrollLayout;
    private FavoriteSongPresenter[] presenters;
    /**
     * Per-tab presenters that receive paging calls (loadFirstPage, loadPage) and rescans;
     * selectTab consults isFirstPageLoaded on them.
     */
    private RankingSingleSongPresenter[] pageControllers;
    private String rankName;
    /**
     * Scroll offset at which the title bar becomes fully opaque: the head view height minus the
     * status bar height.
     */
    private int maxHeadHeight;
    private int titleThreshold;
    private int statusBarHeight;
    private String jumpTitle;
    private String jumpUrl;

    /**
     * Base statistics key; initViews extends it once per tab.
     */
    private String keyIdentifier;
    private String rankDescription;
    public ApmTracker statisticsTracker;
    /**
     * Per-tab album image URLs; only tab 0 is seeded from the arguments, the others arrive through
     * setTabImageUrl.
     */
    private String[] imageUrls;
    /**
     * Filled lazily by getExposureTracker, one handler per tab.
     */
    private SongAdapterExposureHandler[] tabExposureTrackers;
    /**
     * Tab titles in display order; their size fixes the length of every per-tab array.
     */
    List<CharSequence> tabTitles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Timing starts at creation; later callbacks touch the tracker only while isRunning()
        // holds, and onLoadFinished switches it off after uploading.
        statisticsTracker = new ApmTracker(ApmDataEnum.APM_TING_RANK_SONGLIST);
        statisticsTracker.begin();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Marks the first start only while the tracker still runs, so a start after the upload is
        // not recorded.
        if (statisticsTracker != null && statisticsTracker.isRunning()) {
            statisticsTracker.markFirstStart();
        }
    }


    /**
     * Only a running tracker is touched, so calls after onLoadFinished have no effect.
     */
    public void onLoadStart(boolean visibleToUser) {
        if (statisticsTracker != null && statisticsTracker.isRunning()) {
            // When visible, begin, first start and finish are recorded back to back and result 5
            // is set; otherwise the run is finished with error code 3.
            if (visibleToUser) {
                statisticsTracker.begin();
                statisticsTracker.markFirstStart();
                statisticsTracker.finish();
                statisticsTracker.setResult(5);
            } else {
                statisticsTracker.finish();
                statisticsTracker.setErrorCode(3);
            }
        }
    }

    /**
     * Uploads the measurement once: after setRunning(false), later calls see a stopped tracker and
     * do nothing. The paused flag is passed straight through as the has-data value.
     */
    public void onLoadFinished(boolean paused) {
        if (statisticsTracker != null && statisticsTracker.isRunning()) {
            statisticsTracker.setHasData(paused);
            statisticsTracker.setSource(23);
            statisticsTracker.upload();
            statisticsTracker.setRunning(false);
        }
    }

    /**
     * Needs initViews to have run, since the array length comes from recyclerViews. Each tab's
     * handler is tagged with the page name and that tab's title, tied to that tab's adapter, and
     * labelled with the current source path.
     */
    public SongAdapterExposureHandler getExposureTracker(int tabPos) {
        if (tabExposureTrackers == null)
            tabExposureTrackers = new SongAdapterExposureHandler[recyclerViews.length];
        // Built on first use per tab; later calls return the same handler.
        if (tabExposureTrackers[tabPos] == null) {
            EasyTraceEvent exposureEvent = new EasyTraceEvent(12086, "乐库排行榜-内页", "曝光",
                    getPageName() + "-" + tabTitles.get(tabPos));
            tabExposureTrackers[tabPos] = new SongAdapterExposureHandler(exposureEvent, songAdapters[tabPos]);
            tabExposureTrackers[tabPos].setPageName(getSourcePath());
        }
        return tabExposureTrackers[tabPos];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.b6d, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first: it fills tabTitles, feeConfigValues, imageUrls and the message handler,
        // which initViews and the rank request rely on.
        initArguments();
        // Without an album image in the arguments, the rank details are fetched with the first
        // tab's rank id, which later refreshes the name, intro and images.
        if (TextUtils.isEmpty(albumImageUrl)) {
            loadRankInfo(feeConfigValues[0]);
        }
        enableTitleDelegate();
        enableSwipeViewDelegate(this);
        enablePlayModeDelegate();
        initDelegates();

        getTitleDelegate().setSearchButtonVisible(false);
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) rankName);
        // Tapping the title scrolls the current tab's list back to the top.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                if (recyclerViews[viewType] != null)
                    recyclerViews[viewType].scrollToPosition(0);
            }
        });

        initViews();
        registerReceivers();
        // Read after initViews, so the header image loaded there used tab 0; the calls below apply
        // the chosen tab.
        if (getArguments().containsKey("jump_to_tab")) {
            viewType = getArguments().getInt("jump_to_tab");
        }
        getSwipeViewDelegate().setViews(tabViews);
        getSwipeViewDelegate().getSwipeTabView().setTabArray(tabTitles);
        getSwipeViewDelegate().getSwipeTabView().setBottomLineVisible(false);
        getSwipeViewDelegate().setTabCount(tabTitles.size());
        // Only the starting tab loads now; the other tabs load their first page when selectTab
        // picks them.
        pageControllers[viewType].loadFirstPage();
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.RANK_SONG_PAGE_SHOW));
        onTabScrolled(viewType);
        // Switches without animation. If the pager reports this through onPageSelected, selectTab
        // returns at once because viewType already equals the position.
        getSwipeViewDelegate().setCurrentItem(viewType, false);
        updateTitleStyle();
        initTitleState();
        // -1 is opaque white as a color int, matching the transparent bar that initTitleState sets
        // up.
        getTitleDelegate().setTitleColor(-1);
    }

    /**
     * Returns an empty string when viewType is beyond the title list.
     */
    private String getCurrentTabName() {
        if (tabTitles != null && tabTitles.size() > viewType) {
            return String.valueOf(tabTitles.get(viewType));
        }
        return "";
    }

    private void initTitleState() {
        getTitleDelegate().setTransparentStyle();
        ScrollFadeController.resetState();
        // 100 dp in pixels; at a density of 3 this is 300 px. scrollHeight and startHeight both
        // get this value.
        int scrollHeight = DisplayUtils.dip2px(getContext(), 100.0F);
        DisplayUtils.dip2px(getContext(), 200.0F);
        this.scrollHeight = scrollHeight;
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        // Fade ends when the head view has scrolled away apart from the status bar; e.g. a 720 px
        // head and a 72 px status bar give 648 px.
        maxHeadHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.ranking_single_song_head_view_height) - statusBarHeight;
        titleThreshold = DisplayUtils.dip2px(KGCommonApplication.getContext(), 45.0F);
        startHeight = DisplayUtils.dip2px(getContext(), 100.0F);
        // Range over which the bar fades in; with the numbers above, 648 − 300 = 348 px.
        titleAlphaHelper.setScrollRange(maxHeadHeight - startHeight);
        titleAlphaHelper.setBackgroundView(getTitleDelegate().getBarBackground());
        titleAlphaHelper.setTitleView(getTitleDelegate().getTitleBarView());
    }

    /**
     * White while the header picture is still mostly visible, otherwise the skin's title color;
     * title, back icon and right icon always change together.
     */
    private void updateTitleColor(boolean show) {
        if (getTitleDelegate() == null) return;
        int color = show ? Color.WHITE : SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        getTitleDelegate().setTitleColor(color);
        getTitleDelegate().setBackIconColor(color);
        getTitleDelegate().setRightIconColor(color);
    }

    private void updateTitleStyle() {
        if (getTitleDelegate() == null) return;
        // Default, custom and solid skins use the plain bar background; any other skin gets its
        // own title background image.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isCustomSkin() || SkinUtils.isSolidSkin()) {
            getTitleDelegate().setSkinBackgroundEnabled(false);
            getTitleDelegate().resetBackground();
        } else {
            getTitleDelegate().setSkinBackgroundEnabled(true);
            getTitleDelegate().setTitleBarBackground(SkinManager2.getInstance().getTitleBackground());
        }
    }

    private void initArguments() {
        rankName = getArguments().getString("rank_name");
        // One rank id per tab in tab order, by config key; the literal numbers apply only when the
        // fee config has no value.
        feeConfigValues = new int[]{FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_TODAY_RANK_ID, 40438),
                FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_MONTH_RANK_ID, 40083),
                FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_YEAR_RANK_ID, 40084),
                FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_TOTAL_RANK_ID, 40085)};
        keyIdentifier = getArguments().getString("key_identifier");
        rankDescription = getArguments().getString("rank_description_intro");
        imageUrl = getArguments().getString("detail_image_url");
        albumImageUrl = getArguments().getString("detail_album_img_url");
        jumpTitle = getArguments().getString("extra_rank_jump_title");
        jumpUrl = getArguments().getString("extra_rank_jump_url");
        fromMyAsset = getArguments().getBoolean("extra_from_myasset");

        // The order here defines the tab index used everywhere: 0 today, 1 month, 2 year, 3 total.
        tabTitles.add(getContext().getString(com.zaltatro.common.R.string.kg_rank_today));
        tabTitles.add(getContext().getString(com.zaltatro.common.R.string.kg_rank_month));
        tabTitles.add(getContext().getString(com.zaltatro.common.R.string.kg_rank_year));
        tabTitles.add(getContext().getString(com.zaltatro.common.R.string.kg_rank_total));
        // Sized from the titles so the per-tab image arrays line up with tab positions.
        imageUrls = new String[tabTitles.size()];
        headBitmaps = new Bitmap[tabTitles.size()];
        // Only the first tab starts with an album image; loadRankInfo or setTabImageUrl fill in
        // the rest.
        imageUrls[0] = albumImageUrl;
        asyncImageLoader = new AsyncImageLoader(getContext());
        songMessageHandler = new SongMessageHandler(this);
    }

    @Override
    public String getIdentifier() {
        return getPageName();
    }

    Subscription loadSubscription;

    /**
     * Fetches the rank detail on an IO thread and applies it on the main thread; the subscription
     * is kept so onDestroyView can cancel it.
     */
    private void loadRankInfo(int bestSaleRankId) {
        loadSubscription = rx.Observable.just(Integer.valueOf(bestSaleRankId)).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RankDetail>() {
                    @Override
                    public RankDetail call(Integer integer) {
                        return new RankingDataLoader(getContext()).requestRankDetail(integer);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RankDetail>() {
                    @Override
                    public void call(RankDetail rankDetail) {
                        // A null detail leaves the argument values in place. Otherwise the name,
                        // intro, rank image and tab 0's album URL are replaced, and then the
                        // header and title are redrawn with them.
                        if (rankDetail != null) {
                            rankName = rankDetail.getRankName();
                            rankDescription = rankDetail.getIntro();
                            imageUrl = rankDetail.getImageUrl();
                            imageUrls[0] = rankDetail.getAlbumImageUrl();
                            loadHeaderImage();
                            getTitleDelegate().setTitle((CharSequence) rankName);
                        }
                    }
                });
    }

    /**
     * Looks up the header widgets, builds each tab's view, list, adapter and presenters, and
     * finally hooks the nested scroll layout to the title fade and the header zoom.
     */
    private void initViews() {
        scrollLayout = (NestedScrollingParentLayout) findViewById(R.id.d3m);
        headContainer = findViewById(R.id.j0h);
        headImageView = (ImageView) findViewById(R.id.d3k);
        headZoomView = findViewById(R.id.ar_);
        loadHeaderImage();
        timeStampText = (TextView) findViewById(R.id.d3w);
        findViewById(R.id.dq8).setOnClickListener(this);
        findViewById(R.id.d3j).setOnClickListener(this);
        findViewById(R.id.d3t).setOnClickListener(this);
        buyAlbumButton = (Button) findViewById(R.id.dq6);
        playAllButton = findViewById(R.id.dq7);
        albumInfoContainer = findViewById(R.id.a5m);
        timeStampView = findViewById(R.id.a5k);
        buyAlbumButton.setOnClickListener(this);
        playAllButton.setOnClickListener(this);

        int tabSize = tabTitles.size();
        tabViews = new View[tabSize];
        // Only tabs 0 and 1 use AlbumRankHelper, so two slots suffice; initAlbumRank returns
        // before indexing for tabs 2 and 3.
        albumRankHelpers = new AlbumRankHelper[2];
        recyclerViews = new KGRecyclerView[tabSize];
        songAdapters = new RankingSongAdapter[tabSize];
        presenters = new FavoriteSongPresenter[tabSize];
        pageControllers = new RankingSingleSongPresenter[tabSize];
        delegates = new LocationDelegate[tabSize];
        pullDelegates = new RecyclerViewDelegate[tabSize];
        emptyViews = new View[tabSize];
        locationTargets = new LocationDelegate.ListViewLocationTarget[tabSize];

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tabSize; i++) {
            // Inflated without a parent; the swipe delegate places these pages in the pager later.
            tabViews[i] = inflater.inflate(R.layout.b6e, null);
            pullDelegates[i] = new RecyclerViewDelegate(this, songMenuListener);
            pullDelegates[i].attachView(tabViews[i]);
            pullDelegates[i].initRecyclerView();
            recyclerViews[i] = (KGRecyclerView) tabViews[i].findViewById(android.R.id.list);
            songAdapters[i] = new RankingSongAdapter(this, null, null, pullDelegates[i].getItemDelegate(), null, null, AnimationHelper.createMenu(this));
            songAdapters[i].setShowRank(true);
            songAdapters[i].setShowDivider(false);
            songAdapters[i].setItemCreator(getContext().getFactoryManager());
            songAdapters[i].setButtonListener(this);
            recyclerViews[i].setAdapter(songAdapters[i]);
            // A 1 px header gives each list a header item, so row views are looked up at position
            // plus headerAreaCount().
            View headerView = new View(getContext());
            headerView.setMinimumHeight(1);
            recyclerViews[i].addHeaderView(headerView);
            // Stays hidden until showListView shows the current tab's list.
            recyclerViews[i].setVisibility(View.GONE);

            presenters[i] = new FavoriteSongPresenter();
            presenters[i].attachView(songAdapters[i]);
            // The key grows cumulatively: with base "K" and titles T0 to T3, tab 0 gets "K/T0",
            // tab 1 gets "K/T0/T1", and so on.
            keyIdentifier += "/" + tabTitles.get(i);
            pageControllers[i] = new RankingSingleSongPresenter(songAdapters[i], this, i, keyIdentifier, tabViews[i], feeConfigValues[i]);
            pageControllers[i].bindViews(recyclerViews[i], pullDelegates[i], inflater);
            emptyViews[i] = tabViews[i].findViewById(com.zaltatro.common.R.id.common_empty);
            final int tempIdx = i;
            // The captured index ties each listener to its own tab rather than to viewType.
            recyclerViews[i].addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // When scrolling stops with the last item visible, the next page is requested;
                    // the exposure tracker receives the state in every case.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisiblePosition == songAdapters[tempIdx].getItemCount() - 1) {
                        pageControllers[tempIdx].loadPage(false);
                    }
                    getExposureTracker(tempIdx).sendRecyclerScrollState(songAdapters[tempIdx], newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null)
                        return;
                    // Reports the visible window as a start plus a count; e.g. items 3 to 9
                    // visible give start 3 and count 6.
                    int viewStart = layoutManager.findFirstVisibleItemPosition();
                    int viewEnd = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    getExposureTracker(tempIdx).sendRecyclerExposure(songAdapters[tempIdx], viewStart, viewEnd - viewStart, itemCount);
                }
            });
        }
        // y is the parent's scroll offset. With startHeight 300 and maxHeadHeight 648 (range 348),
        // y 450 gives offset 150, and 300 < 348 keeps the title white; y 500 gives 400 ≥ 348,
        // which switches to the skin color; y ≥ 648 is fully opaque; y < 300 is fully transparent
        // and white.
        scrollLayout.setScrollListener(new NestedScrollingParentLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int x, int y) {
                if (DebugLog.DEBUG)
                    DebugLog.log("x: " + x + " y:" + y + " mStartHeight:" + startHeight + " mViewHeight:" + maxHeadHeight + " mScrollHeight :" + scrollHeight);
                // Re-applies the rank name whenever scrolling crosses the status bar height,
                // whether moving down or up.
                if (y > lastScrollY && y > DisplayUtils.getStatusBarHeight(getActivity())) {
                    getTitleDelegate().setTitle((CharSequence) rankName);
                } else if (y < lastScrollY && y < DisplayUtils.getStatusBarHeight(getActivity())) {
                    getTitleDelegate().setTitle((CharSequence) rankName);
                }
                if (y >= startHeight && y < maxHeadHeight) {
                    int yOffset = y - startHeight;
                    updateTitleColor(yOffset * 2 < titleAlphaHelper.getScrollRange());
                    titleAlphaHelper.updateScroll(yOffset);
                } else if (y >= maxHeadHeight) {
                    updateTitleColor(false);
                    titleAlphaHelper.setAlpha(1.0F);
                } else if (y < startHeight) {
                    updateTitleColor(true);
                    titleAlphaHelper.setAlpha(0.0F);
                }

                lastScrollY = y;
            }

            @Override
            public void onScrollDelta(int dy) {
                zoomHeadPic(dy);
            }

            @Override
            public void onScrollEnd() {
                endZoomHeadPic(300);
            }
        });
    }

    /**
     * 缩放头图 重新排版布局的高度
     */
    public void zoomHeadPic(int dy) {
        // The incoming delta is negated and offset by zoomBase. Steps smaller than 2 in magnitude
        // are dropped, and the rest are clamped to at most 10 px. Example: dy −5 with zoomBase 0
        // gives +5, the container grows 5 px and zoomBase becomes −5, so a following dy −5 gives
        // 10.
        dy = -(dy + zoomBase);
        if (dy > -2 && dy < 2) {
            return;
        }

        if (dy < 0) {
            if (dy > -1) {
                dy = -1;
            }
            if (dy < -10) {
                dy = -10;
            }
        } else {
            if (dy <= 1) {
                dy = 1;
            }
            if (dy > 10) {
                dy = 10;
            }
        }
        if (DebugLog.isDebug()) {
            DebugLog.info("zoomlog GuestHeadDelegate", "dy :" + dy);
        }
        // zoomOffset accumulates even when stretching is blocked below; e.g. on a 2400 px screen
        // the method returns once the offset exceeds 342.
        zoomOffset += dy;
        if (zoomOffset > DisplayUtils.getScreenHeight(getContext()) / 7) {
            return;
        }
        // The container grows only once the image height plus the accumulated offset reaches the
        // zoom view's height.
        if (headImageView.getHeight() + zoomOffset >= headZoomView.getHeight()) {
            zoomBase = -dy;
            ViewGroup.LayoutParams params = headContainer.getLayoutParams();
            params.height = params.height + dy;
            headContainer.setLayoutParams(params);
        }
    }

    /**
     * 放手后的动画效果制定
     */
    public void endZoomHeadPic(int duration) {
        // Gesture state is reset first so the next drag counts from zero.
        zoomBase = 0;
        zoomOffset = 0;
        final int curHeight = headContainer.getLayoutParams().height;
        final int endHeight = 0;
        if (DebugLog.isDebug()) {
            DebugLog.info("zoomlog GuestHeadDelegate", "endZoomHeadPic :" + "\n" + "curHeight:" + curHeight + "\n" + "endHeight:" + endHeight);
        }
        // Animates the container's layout height from its current value down to 0 over the given
        // duration; onScrollEnd passes 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(curHeight, endHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (int) animation.getAnimatedValue();
                if (DebugLog.isDebug()) {
                    DebugLog.debug("zoomlog GuestHeadDelegate", "onAnimationUpdate --- animatorValue:" + animatorValue);
                }
                ViewGroup.LayoutParams anleLayoutParams = headContainer.getLayoutParams();
                anleLayoutParams.height = animatorValue;
                headContainer.setLayoutParams(anleLayoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(valueAnimator);
        animatorSet.start();
    }

    /**
     * Acts only on the current tab: the tab bar and scroll layout are shown, that tab's empty view
     * is shown, and its list is hidden.
     */
    public void showEmptyView() {
        getSwipeViewDelegate().getTabContainer().setVisibility(View.VISIBLE);
        findViewById(R.id.d3m).setVisibility(View.VISIBLE);
        if (emptyViews != null && emptyViews.length > viewType && emptyViews[viewType] != null) {
            emptyViews[viewType].setVisibility(View.VISIBLE);
        }
        if (recyclerViews[viewType] != null) {
            recyclerViews[viewType].setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of showEmptyView for the current tab; missing views are skipped.
     */
    public void showListView() {
        if (emptyViews != null && emptyViews.length > viewType && emptyViews[viewType] != null) {
            emptyViews[viewType].setVisibility(View.GONE);
        }
        if (recyclerViews[viewType] != null) {
            recyclerViews[viewType].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paired with the unregister in onDestroyView. musicChangeReceiver acts only on the cache,
     * local-audio, clear-cache and meta-changed actions.
     */
    private void registerReceivers() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.zaltatro.android.music.listchanged");
        iFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        iFilter.addAction("com.zaltatro.android.net_music_list_edit_mode_action");
        iFilter.addAction("com.zaltatro.android.action.local_audio_change");
        iFilter.addAction("com.zaltatro.android.action.cache_complete");
        iFilter.addAction("android.intent.action.cloudmusic.success");
        iFilter.addAction("com.zaltatro.android.clear_song_cache");
        iFilter.addAction("com.zaltatro.android.music.metachanged");

        BroadcastHelper.registerReceiver(musicChangeReceiver, iFilter);
    }

    /**
     * Sets up the album picker for one tab once its data arrives. Empty name or ranking lists do
     * nothing, the total tab (3) gets no picker, the year tab (2) gets a one-level
     * AlbumRankAdapter, and tabs 0 and 1 get a two-level AlbumRankHelper. The button text is shown
     * at once only if that tab is on screen.
     */
    public void initAlbumRank(final ArrayList<String> albumNameList, final ArrayList<ArrayList<String>> mRankingList, final RankingSingleSongPresenter presenter, final int position) {
        if (CollectionUtils.isEmpty(albumNameList) || CollectionUtils.isEmpty(mRankingList))
            return;
        if (position == 3)
            return;
        // 年榜，弹框选择
        if (position == 2) {
            albumRankAdapter = new AlbumRankAdapter(getContext(), albumNameList);
            albumRankAdapter.setListener(new AlbumRankAdapter.Listener() {
                @Override
                public void onAlbumSelected(int albumIndex) {
                    // The year picker has a single level, so the second index is always 0.
                    presenter.onSongSelected(albumIndex, 0);
                    updateButtonText(presenter.getHeaderTitle());
                }
            });
            if (position == viewType) {
                updateButtonText(presenter.getHeaderTitle());
            }
            return;
        }
        // 日榜，月榜，弹框选择
        albumRankHelpers[position] = new AlbumRankHelper(getContext(), albumNameList, mRankingList);
        albumRankHelpers[position].setListener(new AlbumRankHelper.Listener() {
            @Override
            public void onAlbumSelected(int albumPosition, int position) {
                presenter.onSongSelected(albumPosition, position);
                updateButtonText(presenter.getHeaderTitle());
            }
        });
        if (position == viewType) {
            updateButtonText(presenter.getHeaderTitle());
        }
    }

    private AlbumRankHelper[] albumRankHelpers;
    private View[] emptyViews;
    private SongMessageHandler songMessageHandler;
    private LocationDelegate.ListViewLocationTarget[] locationTargets;

    /**
     * An empty title hides both the play-all button and the album info row; otherwise the buy
     * button shows the title.
     */
    public void updateButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            playAllButton.setVisibility(View.VISIBLE);
            buyAlbumButton.setText(text);
            albumInfoContainer.setVisibility(View.VISIBLE);
        } else {
            playAllButton.setVisibility(View.GONE);
            albumInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first song's formatted rank time followed by the suffix string, and hides the row
     * when there is none.
     */
    public void updateTimeStamp(RankingSongAdapter adapter) {
        String lastTime = getLastUpdateTime(adapter);
        if (!TextUtils.isEmpty(lastTime)) {
            lastTime += " " + getContext().getString(com.zaltatro.common.R.string.kg_ranklist_last_time_stamp);
            timeStampText.setText(lastTime);
            timeStampView.setVisibility(View.VISIBLE);
        } else {
            timeStampView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first song is consulted; a null or empty list, or a null first item, yields "".
     */
    private String getLastUpdateTime(RankingSongAdapter songAdapter) {
        ArrayList<KGSong> musicList = songAdapter.getDatas();
        if (musicList != null && musicList.size() > 0 && musicList.get(0) != null) {
            String time = String.valueOf(musicList.get(0).getRankTime());
            if (!TextUtils.isEmpty(time)) {
                return DateUtils2.formatTimestamp(time);
            }
        }
        return "";
    }

    public void refreshPage(int position, boolean showEmptyWhenLoading) {
        if (songAdapters != null) {
            RankingSongAdapter adapter = songAdapters[position];
        }
    }

    public void refreshPageOf(int position) {
        refreshPage(position, true);
    }

    /**
     * Rescans each tab's current song list so that cache and local-file state is redrawn after the
     * related broadcasts.
     */
    private void refreshAllData() {
        int minSize = Math.min(pageControllers.length, songAdapters.length);
        for (int i = 0; i < minSize; i++) {
            pageControllers[i].scanSongs(songAdapters[i].getDatas(), false);
        }
    }

    /**
     * Unregistering first keeps broadcasts away from presenters released below. Scroll listeners
     * are cleared so exposure callbacks stop, and the pending rank request is cancelled.
     */
    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(musicChangeReceiver);
        if (asyncImageLoader != null) {
            asyncImageLoader.release();
        }
        for (RankingSingleSongPresenter pc : pageControllers)
            pc.release();
        if (pullDelegates != null) {
            for (int i = 0; i < pullDelegates.length; i++) {
                if (pullDelegates[i].getRecyclerView() != null)
                    pullDelegates[i].getRecyclerView().clearOnScrollListeners();
            }
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed())
            loadSubscription.unsubscribe();
        super.onDestroyView();
        if (tabExposureTrackers != null) {
            for (SongAdapterExposureHandler tracker : tabExposureTrackers) {
                if (tracker != null) {
                    tracker.release();
                }
            }
        }
        for (int i = 0; i < presenters.length; i++) {
            presenters[i].onDestroy();
        }
    }

    /**
     * Re-applies the bar style, then restores the fade state. An alpha of 0.5 becomes 127 of 255,
     * and the title color follows the same half-range rule as the scroll listener.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateTitleStyle();
        int alpha = (int) (titleAlphaHelper.getAlpha() * 255.0F);
        getTitleDelegate().setBackgroundAlpha(alpha);
        boolean isShowDetail = titleAlphaHelper.getScrollOffset() * 2 < titleAlphaHelper.getScrollRange();
        updateTitleColor(isShowDetail);
        if (songAdapters != null) {
            // Every adapter is redrawn, not just the visible one, so tabs that are not on screen
            // show the new skin when selected.
            for (int i = 0, length = songAdapters.length; i < length; i++) {
                RankingSongAdapter adapter = songAdapters[i];
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter.updateSkin();
                }
            }
        }
    }


    /**
     * Returns the entry for the current tab.
     */
    @Override
    public LocationDelegate getLocationViewDeleagate() {
        return delegates[viewType];
    }

    public RankingSongAdapter getCurrentAdapter() {
        return songAdapters[viewType];
    }

        public void onLocationViewShow() {
        findViewById(R.id.y_).setVisibility(View.VISIBLE);
    }

    private List<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * Blocks repeated taps for 400 ms by disabling the view and re-enabling it from a posted
     * runnable.
     */
    private void disableViewTemporarily(final View view) {
        if (view == null) return;
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 400);
    }

    public void handleClick(View v) {
        disableViewTemporarily(v);
        switch (v.getId()) {
            // Both album buttons open the picker for the visible tab. The year tab uses its
            // adapter; other tabs use their helper, if one exists and is not already open.
            case R.id.dq6:
            case R.id.dq7:
                if (viewType == 2) {
                    if (albumRankAdapter != null) albumRankAdapter.show();
                } else {
                    if (albumRankHelpers == null || albumRankHelpers.length <= viewType
                            || albumRankHelpers[viewType] == null)
                        return;
                    if (!albumRankHelpers[viewType].isShowing())
                        albumRankHelpers[viewType].show();
                }
                break;
            // dq8 passes true and d3j passes false to openRankDetail; only false can lead to the
            // web page.
            case R.id.dq8:
                BackgroundServiceUtil.trace(new ClickTraceTask(getIdentifier(), getSourcePath(), EasyTraceEvent.RANK_INFO_CLICK));
                openRankDetail(true);
                break;
            case R.id.d3j:
                BackgroundServiceUtil.trace(new ClickTraceTask(getIdentifier(), getSourcePath(), EasyTraceEvent.RANK_INFO_CLICK));
                openRankDetail(false);
                break;
            case R.id.d3t:
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showError(1001);
                    return;
                }
                // Playback starts at the top unless the play mode is random; then the start comes
                // from randomIndex over the song count and the last played index.
                int start = 0;
                // 如果是随机播放，播放随机首
                if (PlayMode.RANDOM == PlaybackServiceUtil.getPlayMode()) {
                    start = EditTextUtils.randomIndex(getCurrentAdapter().getSongCount(), playingIndex);
                }
                playWithAnimation(start, v);
                break;
            default:
                break;
        }

    }

    /**
     * Playback starts only after the note animation ends, and playingIndex is updated at that
     * point.
     */
    protected void playWithAnimation(final int position, View v) {
        ActionSheetHelper.animateToPlayNote(getContext(), v, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                playSongs(position);
                playingIndex = position;
            }
        });
    }

    /**
     * With open false and both a jump title and a URL set, a web fragment opens. Otherwise the
     * detail dialog shows if there is a description, and nothing happens without one.
     */
    private void openRankDetail(boolean open) {
        if (!open && !TextUtils.isEmpty(jumpTitle) && !TextUtils.isEmpty(jumpUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", jumpUrl);
            bundle.putString("web_title", jumpTitle);
            if (getCurrentFragment() != null)
                getCurrentFragment().startFragment(KGFelxoWebFragment.class, bundle);
        } else if (!TextUtils.isEmpty(rankDescription)) {
            Bundle bundle = new Bundle();
            bundle.putString("rank_title", rankName);
            bundle.putString("description", rankDescription);
            bundle.putString("imageurl", imageUrl);
            bundle.putString("path", path);
            bundle.putInt("type", DetailInfoDialog.TYPE_RANK);
            DetailInfoDialog dialog = new DetailInfoDialog(this, bundle, getSourcePath());
            dialog.show();
        }
    }


    //保存tab的图片Url
    public void setTabImageUrl(String url, int type) {
        // For a tab that is not showing, the URL is stored and a cached bitmap for a different URL
        // is dropped; its header is built when that tab is selected.
        if (type != viewType) {
            if (!isSameImageUrl(imageUrls[type], url))
                headBitmaps[type] = null;
            imageUrls[type] = url;
            return;
        }
        // If the URL is the same apart from the size placeholder, the current header is kept and
        // no reload happens.
        if (isSameImageUrl(imageUrls[viewType], url))
            return;
        imageUrls[type] = url;
        headBitmaps[viewType] = null;
        loadHeaderImage();
    }

    /**
     * Tries the cached bitmap for the current tab first, then shows the placeholder when there is
     * no rank image URL, and otherwise runs two chained loads that end in loadBlurBackground. Any
     * exception is logged and the current image stays.
     */
    protected void loadHeaderImage() {
        try {
            if (BitmapUtils.isAvailable(headBitmaps[viewType])) {
                headImageView.setImageBitmap(headBitmaps[viewType]);
                return;
            }
            if (TextUtils.isEmpty(imageUrl)) {
                headImageView.setImageResource(R.drawable.bzx);
                return;
            }
            // The first load uses the rank image URL rather than the per-tab URL; the tab URL is
            // loaded second.
            final String checkUrl = DisplayUtils.getImageUrl(getContext(), imageUrl);
            com.bumptech.glide.Glide.with(this).load(checkUrl)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Continuing to the second load needs both a bitmap and a URL;
                            // otherwise the placeholder is shown.
                            if (resource != null && !TextUtils.isEmpty(checkUrl)) {
                                loadBlurBackground(resource);
                            } else {
                                headImageView.setImageResource(R.drawable.bzx);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            headImageView.setImageResource(R.drawable.bzx);
                        }
                    });
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * Loads the current tab's album image, merges it with the rank image from the first load, and
     * caches and shows the result.
     */
    private void loadBlurBackground(final Bitmap resource) {
        // Replaces the size placeholder segment, so ".../{size}/a.jpg" becomes ".../a.jpg"; an
        // empty URL passes through unchanged.
        final String checkUrl = TextUtils.isEmpty(imageUrls[viewType]) ? imageUrls[viewType] : imageUrls[viewType].replace("/{size}/", "/");
        com.bumptech.glide.Glide.with(this).load(checkUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap result, GlideAnimation<? super Bitmap> glideAnimation) {
                if (result != null && !TextUtils.isEmpty(checkUrl)) {
                    // The result is dropped unless it still matches the visible tab's URL, so a
                    // slow load cannot overwrite the header after a tab switch.
                    if (isSameImageUrl(imageUrls[viewType], checkUrl)) {
                        headBitmaps[viewType] = BitmapUtils.mergeBitmaps(result, resource);
                        headImageView.setImageBitmap(headBitmaps[viewType]);
                    }
                } else {
                    headImageView.setImageResource(R.drawable.bzx);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                headImageView.setImageResource(R.drawable.bzx);
            }
        });
    }

    /**
     * Two empty URLs count as different, so an empty URL never skips a reload. The comparison
     * ignores the size segment, e.g. ".../{size}/a.jpg" equals ".../a.jpg".
     */
    private boolean isSameImageUrl(String from, String to) {
        if (TextUtils.isEmpty(from)) return false;
        if (TextUtils.isEmpty(to)) return false;
        return from.replace("/{size}/", "/").equals(to.replace("/{size}/", "/"));
    }

    /**
     * Selecting the current position does nothing. viewType changes first because every call below
     * reads the current tab.
     */
    public void selectTab(int position) {
        if (viewType == position) return;
        viewType = position;
        if (pageControllers[viewType].isFirstPageLoaded()) {
            refreshPage(position, false);
        }
        // Called on every switch; the header image is reloaded only when the page data was already
        // there.
        pageControllers[viewType].loadFirstPage();
        updateButtonText(pageControllers[viewType].getHeaderTitle());
        if (pageControllers[viewType].isFirstPageLoaded()) {
            loadHeaderImage();
        }
        onTabScrolled(position);
    }

    private void onTabScrolled(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

        public void onPageTitleChanged(String title) {

    }

        public void onDragStateChanged(boolean dragged) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Failures in page-event collection are swallowed so the tab switch still happens.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            DataCollector.getInstance().onPageEvent((Object) this);
        } catch (Throwable e) {
        }
        selectTab(position);
    }

        public void onPageScrollEnd() {

    }

    @Override
    public void onPageChanged(int position) {

    }

    /**
     * Same pattern: a statistics failure never blocks the click.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClickEvent(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }


    /**
     * 判断position对应的歌曲是否可用
     */
    protected boolean isItemAvailable(int position) {
        // A position equal to the song count (one past the last song) counts as available, and so
        // does a missing item. Otherwise a song is available unless a previous play failed.
        if (position == getCurrentAdapter().getSongCount()) return true;
        KGSong item = getCurrentAdapter().getItem(position);
        if (item != null) {
            return !item.isPlayFailed();
        } else {
            return true;
        }
    }


    /**
     * Builds a queue from every song in the current tab and starts it at position, which must lie
     * inside the list when the list is non-empty. An empty tab starts nothing.
     */
    private void playSongs(int position) {
        KGSong[] musics = getCurrentAdapter().getSongs();
        KGMusic[] playlistAll = new KGMusic[musics.length];
        for (int i = 0; i < musics.length; i++) {
            playlistAll[i] = musics[i].toKGMusic();
            // Every queued entry gets the same play source value.
            playlistAll[i].playSource = 1019;
        }
        if (musics.length > 0) {
            KGSong[] info = new KGSong[1];
            info[0] = musics[position];
            BackgroundServiceUtil.trace(new PlayTraceInfo(info[0].getHashValue(), ""));

            Initiator i = Initiator.create(getPageKey());
            PlaybackServiceUtil.playAll(getContext(), playlistAll,
                    position, -3L, i, getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Appends the current tab title, so the same page reports a different path per tab, e.g. the
     * base path plus "/" plus the month title.
     */
    @Override
    public String getSourcePath() {
        String path = super.getSourcePath() + "/" + tabTitles.get(viewType);
        if (DebugLog.DEBUG) {
            DebugLog.debug("rank_best_path", "path : " + path);
        }
        return path;
    }

    /**
     * Only the two buy-button ids start a purchase download (with allowSang true) and send a click
     * statistic naming the current tab.
     */
    @Override
    public void onButtonClick(View v, int position) {
        if (v.getId() == R.id.f8t || v.getId() == com.zaltatro.common.R.id.btn_buy_single_song) {
            downloadSong(true, position);
            StatisticsReporter.send(new EasyTraceTask(EasyTraceEvent.RANK_BUY_CLICK).setFt("单曲畅销榜点击购买").setSvar1(getCurrentTabName()));
        }
    }

    /**
     * Tags the song with this page's source path and fixed download source and fee scene, builds a
     * single-song trace model, and hands both to the download selector. Missing rows are ignored.
     */
    private void downloadSong(boolean allowSang, int position) {
        KGSong song = getCurrentAdapter().getItem(position);
        if (song != null) {
            song.setSourcePath(getSourcePath());
            song.setDownloadSource(21);
            song.setFeeScene(10009);
            String filePath = DownloadPaths.getPath("/mixes/down_c/default/");
            DownloadTraceModel traceModel = new DownloadTraceModel();
            traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
            traceModel.setMediaType("单曲");
            traceModel.setExtraInfo("下载弹窗");
            traceModel.setItemType(1);
            traceModel.setFeeInfo(song.getFeeInfo());
            downloadMusicWithSelector(song, filePath, allowSang, traceModel);
        }
    }

    /**
     * Returns the rank name directly followed by the current tab's formatted update time, with no
     * separator, or just the rank name if the tab index is out of range.
     */
    @Override
    public String getCloudIdentifySourceName() {
        if (songAdapters != null && songAdapters.length > viewType) {
            String lastTime = getLastUpdateTime(songAdapters[viewType]);
            return rankName + lastTime;
        } else {
            return rankName;
        }
    }

    /**
     * presenters exists by now because onViewCreated, which runs initViews, comes before
     * onActivityCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (int i = 0; i < presenters.length; i++) {
            presenters[i].onStart();
        }

    }


    /**
     * Both the resume pair (onResume, onFragmentResume) and the pause pair (onPause,
     * onFragmentPause) forward to every tab's presenter, not only the visible one.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < presenters.length; i++) {
            presenters[i].onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < presenters.length; i++) {
            presenters[i].onPause();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (int i = 0; i < presenters.length; i++) {
            presenters[i].onPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        for (int i = 0; i < presenters.length; i++) {
            presenters[i].onResume();
        }
    }

    private String getPageName() {
        return "单曲畅销榜";
    }

    /**
     * Handles message 1, sent after the insert animation: each queued position of the current tab
     * is inserted into the play queue, and then the list is cleared so each position is inserted
     * once.
     */
    private static class SongMessageHandler extends FragmentMessageHandler<RankingSingleSongFragment> {

        public SongMessageHandler(RankingSingleSongFragment fragment) {
            super(fragment);
        }

        @Override
        protected void handleFragmentMessage(RankingSingleSongFragment fragment, Message msg) {
            if (msg.what == 1) {
                Initiator i = Initiator.create(fragment.getPageKey());
                for (Integer pos : fragment.selectedPositions) {
                    RankingSongAdapter songAdapter = fragment.songAdapters[fragment.viewType];
                    KGSong music = songAdapter.getItem(pos);
                    PlaybackServiceUtil.insertPlay(fragment.getApplicationContext(), music, false, i,
                            fragment.getContext().getMusicFeesDelegate());
                }
                fragment.selectedPositions.clear();
            }
        }
    }

    /**
     * Row callbacks from every tab's RecyclerViewDelegate; each one acts on getCurrentAdapter(),
     * so positions are read against the visible tab.
     */
    private RecyclerViewDelegate.Callback songMenuListener = new RecyclerViewDelegate.Callback() {

        @Override
        public void onItemMenuToggle(int index) {
            getCurrentAdapter().openMenu(index);
        }

        @Override
        public boolean isItemEnabled(int position) {
            return isItemAvailable(position);
        }

        @Override
        public void onMenuItemClick(MenuItem menuItem, int position, View currentRightView) {
            EasyTraceTask.traceMenuClick(menuItem.getItemId(), getApplicationContext(), getSourcePath());
            switch (menuItem.getItemId()) {
                case R.id.cz4:
                case R.id.cz5:
                case R.id.czv:
                    // All three ids download the song; only czv allows the free part.
                    boolean allowFreePart = menuItem.getItemId() == R.id.czv;
                    downloadSong(allowFreePart, position);
                    break;
                case com.zaltatro.common.R.id.pop_rightmenu_play: {
                    Initiator i = Initiator.create(getPageKey());
                    // Inserts with true, whereas the handler's batched insert passes false.
                    PlaybackServiceUtil.insertPlay(getApplicationContext(), getCurrentAdapter().getItem(position), true, i, getContext().getMusicFeesDelegate());
                    break;
                }
                case R.id.cyz: {
                    KGSong music = getCurrentAdapter().getItem(position);
                    List<KGSong> songs = new ArrayList<KGSong>();
                    songs.add(music);
                    // Registers the song with SearchPlayManager under this class name before
                    // adding it to a playlist.
                    SearchPlayManager.getInstance().add(new SearchPlayManager.SearchPlayItem(RankingSingleSongFragment.this.getClass().getName(), KGMusic.fromSongs(songs)));

                    Initiator i = Initiator.create(getPageKey());
                    KGSystemUtil.addToPlayList(getContext(), i, music, -1L,
                            "RankingSingleSongFragment", getCloudIdentifySourceName());
                    break;
                }
                case R.id.cyu:// 全民k歌顺录音功能
                    goRecord(position);
                    break;
                case R.id.czd:
                case R.id.czf://播放mv
                    MvPlayHelper.checkAndOpenMvFromSongList(getCurrentAdapter().getDatas(), getSourcePath(), position, 2);
                    break;
                case R.id.czr: {//精彩分享
                    // Sharing needs a network connection and the online mode; each failure shows
                    // its own message and stops.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.c2a);
                        return;
                    } else if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineTip(getContext());
                        return;
                    }
                    ShareSong msg = ShareSong.fromKGSong(getCurrentAdapter().getItem(position));
                    msg.shareUrl = "14";
                    msg.shareImageUrl = "1";
                    Initiator i = Initiator.create(getPageKey());
                    ShareUtils.shareSong(getContext(), i, msg);
                    break;
                }
                case R.id.cza:
                    KGSong musicInfo = getCurrentAdapter().getItem(position);
                    ConfirmDialogHelper.showKGMusicStandardConfirm(musicInfo.toKGMusic(), RankingSingleSongFragment.this);
                    break;
                case R.id.cz2:// 播放展开栏评论
                    KGSong song = getCurrentAdapter().getItem(position);
                    CommentHelper.openComment(RankingSingleSongFragment.this,
                            song.getHashValue(),
                            song.getDisplayName(), 3, null, "播放展开栏", song);
                    break;
                case R.id.cz8:// GO嗨
                    GoHotUtil.openGoHot(getCurrentAdapter().getItem(position));
                    break;
                case R.id.czj:
                    // The position is queued here and consumed by SongMessageHandler when the
                    // animation ends; several taps made before then are inserted together.
                    selectedPositions.add(position);
                    ActionSheetHelper.animateInsertSong(getContext(), currentRightView, new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            songMessageHandler.sendEmptyMessage(1);
                        }
                    });
                    break;
                case R.id.cyx:// 收藏到歌单
                    KGSong songInfo = getCurrentAdapter().getItem(position);
                    FavTagHelper.getInstance().addToPlaylist(getPageKey(), songInfo.toKGMusic(), "RankingSingleSongFragment", getContext().getMusicFeesDelegate());
                    break;
                default:
                    break;
            }
        }

        // Makes the same network and online checks as sharing, then opens a record session with
        // the song's singer, name, hash and mix id and a source path ending in the rank label.
        private void goRecord(int position) {
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.c2a);
                return;
            } else if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(getActivity());
                return;
            }
            KGSong songInfo = getCurrentAdapter().getItem(position);
            if (songInfo != null) {
                RoomEnterUtil.startRecord(songInfo.getSingerName(), songInfo.getSongName(), songInfo.getHashValue(),
                        getActivity(), "ktv_ting_yueku_top_gorecord",
                        SourcePathTracer.create().append(getSourcePath()).append("排行榜").toString(),
                        songInfo.getMixId(), "");
            }
        }

        // The first block runs only when the network is down, online mode is off or the
        // traffic-protection check holds; it may pause the playing song or stop with a message.
        // The second block pauses, resumes or starts the clicked song.
        @Override
        public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
            boolean hasNetwork = DisplayUtils.isNetworkAvailable(getApplicationContext()),
                    isOnline = EnvManager.isOnline(),
                    isKugouPlay = DisplayUtils.isTrafficProtected(getApplicationContext());
            if (!(hasNetwork && isOnline && !isKugouPlay)) {
                if (position < getCurrentAdapter().getCount()) {
                    KGSong item = getCurrentAdapter().getItem(position);
                    if (item == null) return;
                    item.setSourcePath(getSourcePath());
                    // If the clicked song is already playing, it is paused and nothing else
                    // happens.
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(item)
                            && PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause(7);
                        return;
                    }
                    // For a song whose cache type is -1 and that has not failed before, the
                    // network, online and mobile-data confirmation checks are enforced in that
                    // order.
                    int downloadFileCacheType = KGSongDao.getDownloadFileCacheType(item, DataChecks.getCurrentQuality(getApplicationContext()));
                    if (downloadFileCacheType == -1 && !item.isPlayFailed()) {
                        if (!hasNetwork) {
                            showToast(R.string.c2a);
                            return;
                        } else if (!isOnline) {
                            DisplayUtils.showOfflineTip(getContext());
                            return;
                        } else if (DisplayUtils.needMobileNetworkConfirm(getActivity())) {
                            DisplayUtils.showMobileNetworkDialog(getActivity(), "继续播放");
                            return;
                        }
                    }
                }
            }
            if (position < getCurrentAdapter().getCount()) {
                KGSong selectedSong = getCurrentAdapter().getItem(position);

                // The list is redrawn first so row states update before playback changes.
                getCurrentAdapter().notifyDataSetChanged();
                // The same song as the player's toggles between pause and play.
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(selectedSong)) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause(7);
                    } else {
                        PlaybackServiceUtil.play();
                    }
                    playingIndex = position;
                } else if (playingIndex == position && PlaybackServiceUtil.comparePlaySongAndInputSong(selectedSong)) {
                    View listItemView = recyclerView.getLinearLayoutManager().findViewByPosition(position + recyclerView.headerAreaCount());
                    if (listItemView == null) {
                        listItemView = view;
                    }
                    ActionSheetHelper.animateToPlayNote(getApplicationContext(), listItemView, new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    // Shows the row's progress indicator while the new queue starts.
                    if (view.findViewById(android.R.id.progress) != null) {
                        view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                    }
                    currentPlayIndex = position;
                    if (selectedSong != null) {
                        View listItemView = recyclerView.getLinearLayoutManager().findViewByPosition(position + recyclerView.headerAreaCount());
                        if (listItemView == null) {
                            listItemView = view;
                        }
                        ActionSheetHelper.animateToPlayNote(getApplicationContext(), listItemView, new ActionSheetHelper.ActionSheetCallback() {
                            @Override
                            public void onAnimationEnd() {
                                playSongs(position);
                            }
                        });
                        // Set right away, before the animation callback calls playSongs.
                        playingIndex = position;
                    }
                }
                // Lets the next meta-changed broadcast redraw the current list once.
                needNotifyChange = true;
            }

        }

    };

    /**
     * Set by onItemClick and cleared by the next meta-changed broadcast.
     */
    private boolean needNotifyChange = false;
    /**
     * Tracks the title bar fade between startHeight and maxHeadHeight; onSkinAllChanged reads it
     * to restore the alpha and color.
     */
    private ScrollFadeController titleAlphaHelper = new ScrollFadeController();
    private final BroadcastReceiver musicChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Cache and local-file changes rescan all tabs. A meta change redraws the current list
            // only if a click asked for it, and it refreshes every presenter's current song.
            if ("com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                refreshAllData();
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (needNotifyChange) {
                    getCurrentAdapter().notifyDataSetChanged();
                }
                needNotifyChange = false;
                for (int i = 0; i < presenters.length; i++) {
                    presenters[i].refreshCurrentSong();
                }
            }
        }
    };

    /**
     * Index of the last row whose playback was started by a click.
     */
    private int currentPlayIndex = 0;
    /**
     * Stays -1 until something is played from this page; it is passed to randomIndex and compared
     * in onItemClick.
     */
    protected int playingIndex = -1;

}
