/*
 * Builds and drives the header of a recommendation tab: a vertical container stacking a banner
 * strip, a recommendation section that switches between a skeleton placeholder, a load-failure
 * view and the real list, and a strip holding the swipe tabs and a filter view. The constructor
 * creates the views and registers with EventBus and the fragment stack. setupWith must then run
 * once to create the two view holders, build the container and start the first load of type 5.
 * Loads go through a DailyRecPresenter. Its callback checks whether a TabtingPageData page holds
 * real items, records the outcome on the LoadInfo stored for that type in loadInfos, binds the
 * data, and recomputes the scrollable layout's maximum scroll and the pager height. Lifecycle,
 * selection and event methods pass work on to the holders, and release unregisters from EventBus
 * and cancels the recorded loads.
 */
package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.recommend.RecAllTabFragment;
import com.zaltatro.android.app.tabting.recommend.RecPageFragment;
import com.zaltatro.android.app.tabting.adapter.RecDataItem;
import com.zaltatro.android.app.tabting.xrec.data.TabtingPageData;
import com.zaltatro.android.app.tabting.xrec.data.item.DiscoveryRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.RecItem;
import com.zaltatro.android.app.tabting.xrec.data.item.RecPlayListEntity;
import com.zaltatro.android.app.tabting.x.helper.RecRefreshHelper;
import com.zaltatro.android.app.tabting.daily.presenter.BaseDailyPresenter;
import com.zaltatro.android.app.tabting.daily.presenter.DailyRecPresenter;
import com.zaltatro.android.app.tabting.x.view.KGXRecFilterView;
import com.zaltatro.android.app.tabting.x.view.KGXRecSwipeTabViewGroup;
import com.zaltatro.android.app.tabting.feed.viewholder.SpecialListViewHolder;
import com.zaltatro.android.app.tabting.feed.viewholder.TingFlowViewHolder;
import com.zaltatro.android.app.tabting.card.viewholder.special.VideoCoverViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.launcher.LauncherEvent;
import com.zaltatro.android.mymusic.personalfm.PersonalFmPreference;
import com.zaltatro.android.netmusic.bills.special.superior.model.PageRange;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialParams;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotCropCallback;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.model.KtvEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the slide-touch listener of both InterceptLinearLayouts, as a page-change listener whose
 * scroll offsets go to the swipe tab view, and as a SkinAware target so skin changes reach every
 * child view.
 */
public class XTingRecHeaderView
    implements InterceptLinearLayout.SlideTouchListener, ViewPager.PageChangeListener, SkinAware {
    /**
     * Set in setupWith. It is handed to both holders and to each DailyRecPresenter, and notifyPage
     * shows messages only when it is a RecPageFragment.
     */
    private DelegateFragment fragment;
    /** 总的布局 */
    private LinearLayout contentView;
    /**
     * Created in initViews as a vertical InterceptLinearLayout; bindViews relies on that when it
     * casts it back into bannerLayout.
     */
    private View bannerView;
    /**
     * Inflated layout that holds recLayout, the skeleton and the load-failure view;
     * TingFlowViewHolder gets bannerView and SpecialListViewHolder gets this one.
     */
    private View recView;
    private TingFlowViewHolder flowViewHolder;
    private SpecialListViewHolder specialHolder;

    /**
     * Stacks the swipe tabs above the filter view; its height is the tab height subtracted when
     * the pager is sized.
     */
    private LinearLayout tabContainer;

    private KGLoadFailureCommonView1 loadFailureView;
    private InterceptLinearLayout bannerLayout;
    private InterceptLinearLayout recLayout;
    /**
     * Shown while a load is running and hidden by the load callback, whether that load succeeds or
     * fails.
     */
    private View skeletonLayout; //骨骼

    private Context context;
    private KGXRecSwipeTabViewGroup swipeTabView;
    private KGXRecFilterView filterView;
    /**
     * Null until setupWith; updateLayoutHeights returns at once while it is null.
     */
    private KtvScrollableLayout scrollableLayout;
    /**
     * Root view of the page; its height is the space the header and the pager must share.
     */
    private View scrollContent;
    /**
     * 标签List
     */
    private List<String> tabKeys;

    /**
     * Looked up only inside updateLayoutHeights, so updateSwipeHeight does nothing until that
     * method has run once with scrollContent set.
     */
    SwipeViewPage swipeViewPage;
    /**
     * Replaced by a new presenter on every type-5 load; other load types reuse whichever presenter
     * exists, and load nothing if none does.
     */
    private DailyRecPresenter dailyPresenter;

    /**
     * Keyed by load type. A second startLoad for the same type overwrites the entry, so
     * cancelLoads reaches only the latest LoadInfo of each type.
     */
    private HashMap<Integer, LoadInfo> loadInfos;

    /**
     * Creates a LoadInfo tied to the failure view for this load type and stores it, so the load
     * callback can later mark it shown, succeeded or failed.
     */
    private void startLoad(int loadTypeId) {
        LoadInfo loadInfo =
            LoadReporter.newBuilder()
                        .setFailureView(loadFailureView)
                        .setLoadType(loadTypeId)
                        .build();
        loadInfos.put(loadTypeId, loadInfo);
    }

    /**
     * Cancels every LoadInfo still held in the map; null entries are skipped.
     */
    private void cancelLoads() {
        for (LoadInfo loadInfo : loadInfos.values()) {
            if (loadInfo != null) {
                loadInfo.cancel();
            }
        }
    }

    /**
     * loadInfos is created before initViews because the retry click listener set up in bindViews
     * reads it.
     */
    public XTingRecHeaderView(Context context) {
        this.context = context;
        loadInfos = new HashMap<>();
        initViews();
    }

    /**
     * Each view is created only while its field is null, so the tags, padding and flags below are
     * applied to newly created views only.
     */
    private void initViews() {
        if (bannerView == null) {
            InterceptLinearLayout linearLayout = new InterceptLinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            bannerView = linearLayout;

            bannerView.setTag("mBannerView");
        }
        if (recView == null) {
            recView =
                LayoutInflater.from(getContext())
                              .inflate(R.layout.bmc, null);

            recView.setTag("mRecView");
            // Bottom padding comes from the shared tab-container dimension, separating the
            // recommendation section from the tab strip below it.
            recView.setPadding(0,0, 0, getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_container_padding_top));
        }

        if (swipeTabView == null) {//横向滑动！！
            swipeTabView =
                new KGXRecSwipeTabViewGroup(getContext());
            swipeTabView.setTag("mSwipeTabView");
            // The "more" entry of the swipe tab strip is turned off.
            swipeTabView.setShowMoreView(false);
        }

        if (tabContainer == null) {//放上面两个~
            tabContainer = new LinearLayout(getContext());
            tabContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tabContainer.setOrientation(LinearLayout.VERTICAL);
        }

        if(filterView == null){
            filterView = new KGXRecFilterView(getContext());
        }

        // bindViews must follow the creation steps above, because it casts bannerView and searches
        // recView for its children.
        bindViews();
        // Registering makes the onEventMainThread methods below receive posted events on the main
        // thread; a failure is only logged, so construction still finishes.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.d("XTingRecHeaderView", "" + e.getMessage());

        }
        // A listener on the shared FragmentStackManager. Every stack change posts
        // updateSwipeHeight to the current thread's looper, so it runs after the message being
        // handled and after the layout pass that the stack change requested.
        FragmentStackManager.getInstance().addListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int type, int position) {
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateSwipeHeight();
                    }
                });
            }
        });
    }

    private Context getContext() {
        return context;
    }

    private Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 总的布局
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 是否在滚动状态
     */
    @Override
    public boolean isParentScrolling() {
        // Reports whether the scrollable layout is scrolling, and as a side effect tells
        // specialHolder it is visible when no scroll is in progress; false is returned before
        // setupWith.
        boolean isScrolling = false;
        if (scrollableLayout != null) {
            isScrolling = scrollableLayout.isScrolling();
        }
        if (specialHolder != null) {
            specialHolder.onVisibilityChanged(!isScrolling);
        }
        return isScrolling;
    }

    private void bindViews() {
        // Both touch layouts come from the views built in initViews; R.id.jwr, R.id.k1q and
        // R.id.k1r are searched in recView only.
        bannerLayout = (InterceptLinearLayout) bannerView;
        recLayout = (InterceptLinearLayout) recView.findViewById(R.id.jwr);
        skeletonLayout = recView.findViewById(R.id.k1q);
        loadFailureView = (KGLoadFailureCommonView1) recView.findViewById(R.id.k1r);
        loadFailureView.hideIcon();
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from DataCollector are swallowed so that the retry below still runs.
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable t) {}
                handleClick(view);
            }

            public void handleClick(View v) {
                // A retry happens only when the network check passes; otherwise the click has no
                // effect.
                if (DisplayUtils.checkNetwork(getContext())) {
                    //设置骨骼可见，Rec不可见
                    skeletonLayout.setVisibility(View.VISIBLE);
                    recLayout.setVisibility(View.GONE);
                    // The current type-5 LoadInfo is closed with notifyContentShown before
                    // startLoad(5) replaces it with a new one.
                    LoadInfo loadInfo = loadInfos.get(5);

                    if (loadInfo != null) {
                        loadInfo.notifyContentShown();
                    }
                    startLoad(5);
                    loadInitialData();
                }
            }
        });

        // Placeholder spacing scales with screen width. For a 1080 px wide screen, gap =
        // (int)(1080 * 96 / 720) / 4 = 144 / 4 = 36, and wh = (int)(1080 * 208 / 720) = 312.
        int gap = (int)(DisplayUtils.getScreenWidth(getContext()) * 96.0F / 720.0F) / 4;
        int wh = (int)(DisplayUtils.getScreenWidth(getContext()) * 208.0F / 720.0F);
        View backgroundViewOne = skeletonLayout.findViewById(R.id.k1d);
        View backgroundViewTwo = skeletonLayout.findViewById(R.id.k1f);
        View backgroundViewThree = skeletonLayout.findViewById(R.id.k1h);
        View backgroundViewFour = skeletonLayout.findViewById(R.id.k1j);
        View backgroundViewFive = skeletonLayout.findViewById(R.id.k1l);
        View backgroundViewSix = skeletonLayout.findViewById(R.id.k1n);
        ((LinearLayout.LayoutParams)backgroundViewOne.getLayoutParams()).leftMargin = gap + DisplayUtils.dip2px(4.0F);
        ((LinearLayout.LayoutParams)backgroundViewTwo.getLayoutParams()).leftMargin = gap - DisplayUtils.dip2px(4.0F);
        ((LinearLayout.LayoutParams)backgroundViewThree.getLayoutParams()).leftMargin = gap - DisplayUtils.dip2px(4.0F);
        ((LinearLayout.LayoutParams)backgroundViewThree.getLayoutParams()).rightMargin = gap + DisplayUtils.dip2px(4.0F);
        ((LinearLayout.LayoutParams)backgroundViewFour.getLayoutParams()).leftMargin = gap + DisplayUtils.dip2px(4.0F);
        ((LinearLayout.LayoutParams)backgroundViewFive.getLayoutParams()).leftMargin = gap - DisplayUtils.dip2px(4.0F);
        ((LinearLayout.LayoutParams)backgroundViewSix.getLayoutParams()).leftMargin = gap - DisplayUtils.dip2px(4.0F);
        ((LinearLayout.LayoutParams)backgroundViewSix.getLayoutParams()).rightMargin = gap + DisplayUtils.dip2px(4.0F);

        View iconViewOne = skeletonLayout.findViewById(R.id.k1e);
        View iconViewTwo = skeletonLayout.findViewById(R.id.k1g);
        View iconViewThree = skeletonLayout.findViewById(R.id.k1i);
        View iconViewFour = skeletonLayout.findViewById(R.id.k1k);
        View iconViewFive = skeletonLayout.findViewById(R.id.k1m);
        View iconViewSix = skeletonLayout.findViewById(R.id.k1o);
        // Each icon placeholder is made a wh by wh square, so it follows the same screen-width
        // scaling as the gaps.
        iconViewOne.getLayoutParams().width = wh;
        iconViewOne.getLayoutParams().height = wh;
        iconViewTwo.getLayoutParams().width = wh;
        iconViewTwo.getLayoutParams().height = wh;
        iconViewThree.getLayoutParams().width = wh;
        iconViewThree.getLayoutParams().height = wh;
        iconViewFour.getLayoutParams().width = wh;
        iconViewFour.getLayoutParams().height = wh;
        iconViewFive.getLayoutParams().width = wh;
        iconViewFive.getLayoutParams().height = wh;
        iconViewSix.getLayoutParams().width = wh;
        iconViewSix.getLayoutParams().height = wh;
        //升高加载失败的view
        skeletonLayout.post(new Runnable() {
            @Override
            public void run() {
                loadFailureView.getLayoutParams().height = skeletonLayout.getHeight();
            }
        });

        // Both layouts report touches to this object with interception turned off;
        // isParentScrolling is the callback they can query.
        bannerLayout.setSlideTouchListener(this);
        bannerLayout.setInterceptEnable(false);
        recLayout.setSlideTouchListener(this);
        recLayout.setInterceptEnable(false);

    }

    /**
     * 获取横向滑动的Tab
     */
    public KGXRecSwipeTabViewGroup getKGXRecSwipeTabViewGroup() {
        return swipeTabView;
    }

    /**
     * 获取过滤view
     */
    public KGXRecFilterView getRecFilterView() {
        return filterView;
    }


    /**
     * 获取总共可以滚动的最大位置
     */
    public int getScrollMaxY() {
        if (DebugLog.enabled) {
            DebugLog.d("XTingRecHeaderView", "mBannerView H: " + bannerView.getHeight() + " --- mRecView H: " + recView
                    .getHeight());
        }
        // Sum of the banner and recommendation heights, i.e. how far the header scrolls away
        // before the tab strip reaches the top; both heights are 0 before the first layout.
        return bannerView.getHeight() + recView.getHeight();
    }

    /**
     * Swipetab的高度 横向滑动的部分高度
     */
    public int getRecSwipeViewHeight() {
        // Returns 0 while the strip is missing, which makes the zero checks in the height updates
        // skip resizing.
        if (tabContainer != null) {
            return tabContainer.getHeight();
        }
        return 0;
    }

    /**
     * 获取总的大高度
     */
    public int getContentHeight() {
        if (contentView != null) {
            return contentView.getHeight();
        }
        return 0;
    }

    /**
     * 填充view
     */
    public void setupWith(DelegateFragment fragment, KtvScrollableLayout scrollableLayout,
                          View contentRootView) {

        // Call once per instance: the child views are added to new parents below, and addView
        // throws when a child already has a parent.
        this.fragment = fragment;
        this.scrollableLayout = scrollableLayout;
        this.scrollContent = contentRootView;

        // The holders are created once and bound to bannerView and recView, which already exist
        // from the constructor.
        if (flowViewHolder == null)
            flowViewHolder = new TingFlowViewHolder(bannerView, this.fragment);

        if (specialHolder == null)
            specialHolder = new SpecialListViewHolder(recView, this.fragment);

        // The first load is started here, before contentView exists; its callback works on holders
        // and views that this method has already set up.
        startLoad(5);
        loadInitialData();

        tabKeys = TabConfig.TabAccessor.getTabTitles();
        // Tabs are stretched to the full width once at least 5 keys are loaded.
        if (swipeTabView.getTabView() != null) {
            swipeTabView.getTabView()
                        .setTabNeedMatchParent(TabConfig.getLoadedKeyCount() >= 5);
        }
        swipeTabView.setTabArray(tabKeys);

        // Adding order sets the vertical stack: banners on top, then the recommendation section,
        // then the tab strip with the filter.
        contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT));
        tabContainer.addView(swipeTabView);
        tabContainer.addView(filterView);

        contentView.addView(bannerView);
        contentView.addView(recView);
        contentView.addView(tabContainer);

    }

    /**
     * 切换当前Tab
     */
    public void setCurrentItem(int index) {
        // Forwards the index to the swipe tab view unchanged.
        swipeTabView.setCurrentItem(index);
    }


    /**
     * 刷新直播数据
     */
    public void setLivePlayListDate(LivePlayEntity livePlay) {
        // Passes the live entity to specialHolder.setOneShot; nothing happens before setupWith
        // creates the holder.
        if (specialHolder != null) {
            specialHolder.setOneShot(livePlay);
        }
    }

    /**
     * Passes the ad entity and its crop callback to specialHolder.applyNowPlaying.
     */
    public void setOneShotAd(OneShotAdEntity oneShotAdEntity,
                             OneShotCropCallback oneShotCropCallback) {
        if (specialHolder != null) {
            specialHolder.applyNowPlaying(oneShotAdEntity, oneShotCropCallback);
        }
    }

    /** Shows or hides the ad row above the recommend tabs; relayout updates the header's heights. */
    public void setAdVisibility(int visibility, boolean relayout) {
        if (bannerView != null) {
            bannerView.setVisibility(visibility);
        }
        if (relayout) {
            updateLayoutHeights();
        }
    }

    /**
     * 首次加载对应的Tab数据
     */
    private void loadInitialData() {
        // The first load and the retry button both use load type 5, which is the type that creates
        // the presenter.
        loadTab(5);
    }

    /**
     * 加载Tab内容
     */
    public void loadTabData(int type, boolean isRefresh) {
        // Type 8 registers its own LoadInfo and notifies the banner holder, then falls through to
        // load with the presenter that already exists.
        if (type == 8) {
            startLoad(type);
            if (flowViewHolder != null) {
                flowViewHolder.onRefreshIntervalElapsed(type);
            }
        }
        // Type 5 replaces the presenter and its listener, which redraws specialHolder's adapters
        // once the presenter reports its data loaded.
        if(type == 5){
            dailyPresenter = new DailyRecPresenter(fragment);
            dailyPresenter.setOnDataLoadedListener(new DailyRecPresenter.OnDataLoadedListener() {
                @Override
                public void onLoaded() {
                    if (specialHolder != null) {
                        specialHolder.notifyAdaptersChanged();
                    }
                }
            });
        }
        // Without a presenter no request is made and no callback runs, so a LoadInfo started for
        // type 8 stays open.
        if (dailyPresenter != null) {
            dailyPresenter.loadDailyData(new BaseDailyPresenter.DailyCallback() {
                @Override
                public void onDailyDataLoaded(RecDataItem item) {
                    // The page counts as having data if items holds a non-default
                    // RecPlayListEntity or any DiscoveryRecEntity; && binds tighter than ||, so
                    // discovery entries qualify whatever their flags.
                    boolean hasData = false;
                    if (item != null && item instanceof TabtingPageData) {
                        TabtingPageData pageData = (TabtingPageData) item;
                        List<RecItem> recItems = pageData.items;
                        if (recItems != null && !recItems.isEmpty()) {
                            for (RecItem item1 : recItems) {
                                if (item1 instanceof RecPlayListEntity
                                        && !((RecPlayListEntity) item1).isDefaultEntity ||
                                        item1 instanceof DiscoveryRecEntity) {
                                    hasData = true;
                                    break;
                                }
                            }
                        }
                        // On success the LoadInfo is closed as shown and succeeded, and the
                        // skeleton gives way to the recommendation list.
                        if (hasData) {
                            LoadInfo loadInfo = loadInfos.get(type);
                            if (loadInfo != null) {
                                loadInfo.notifyContentShown();
                                loadInfo.succeed();
                            }
                            skeletonLayout.setVisibility(View.GONE);
                            recLayout.setVisibility(View.VISIBLE);
                        } else {
                            // extraItems is checked only when items had nothing, and here only
                            // non-default playlists count. Example: items holding one default
                            // playlist and extraItems holding one non-default playlist still give
                            // hasData true.
                            List<RecItem> extraItems = pageData.extraItems;
                            if (extraItems != null && !extraItems.isEmpty()) {
                                for (RecItem item1 : extraItems) {
                                    if (item1 instanceof RecPlayListEntity
                                            && !((RecPlayListEntity) item1).isDefaultEntity){
                                        hasData = true;
                                        break;
                                    }
                                }
                            }
                            if (hasData) {
                                LoadInfo loadInfo = loadInfos.get(type);
                                if (loadInfo != null) {
                                    loadInfo.notifyContentShown();
                                    loadInfo.succeed();
                                }
                                skeletonLayout.setVisibility(View.GONE);
                                recLayout.setVisibility(View.VISIBLE);
                            } else {
                                // With nothing in either list the failure view is shown and the
                                // list is made INVISIBLE rather than GONE, so it keeps its space
                                // in the layout.
                                LoadInfo loadInfo = loadInfos.get(type);
                                if (loadInfo != null)
                                    loadInfo.showLoadFailed();
                                skeletonLayout.setVisibility(View.GONE);
                                recLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Loads other than the first type-5 load reset exposure when there is data,
                    // and compare the page with what is already shown so a new-content message can
                    // be sent.
                    if (type != 5) {
                        if (specialHolder != null && hasData) {
                            specialHolder.resetExposure(false);
                        }
                        processNewContent(item, type);
                    }

                    // A PopupMenuFactory event is posted to EventBus after every load result.
                    EventBus.getDefault().post(new PopupMenuFactory());
                    // Binds the page to specialHolder at position 0 even when hasData is false, or
                    // when the item is not a TabtingPageData and no visibility changed.
                    specialHolder.bindSpecialData(item, 0);
                    if (DebugLog.enabled) {
                        Log.e("", "resetKtvScrollableLayoutMaxY");
                    }
                    // Heights are recomputed after binding because the new content can change the
                    // header's height.
                    updateLayoutHeights();
                    dailyPresenter.showDailyData(item, false);

                }
            }, isRefresh);
        }
    }
    /**
     * Loads without the refresh flag.
     */
    public void loadTab(int type) {
        loadTabData(type, false);
    }

    /**
     * Only a RecPageFragment shows the message; with any other fragment it is dropped.
     */
    protected void notifyPage(String page) {
        if (fragment instanceof RecPageFragment) {
            RecPageFragment rpf = (RecPageFragment) fragment;
            rpf.showRefreshError(page);
        }
    }

    /**
     * 刷新swipeview的布局高度
     */
    public void updateLayoutHeights() {
        // Picks the scrollable layout's maximum scroll, then sizes the pager to the space below
        // the tab strip; it does nothing before setupWith.
        if (scrollableLayout == null )
            return;
        // The dynamic limit is used only when the feature is enabled, RecAllTabFragment.hasSongs
        // is set and scrollContent exists; otherwise the fallback below applies.
        boolean canDynamic = false,
            isDynamic = TabConfig.isDynamicSwipeViewEnabled();
        if (isDynamic &&
            RecAllTabFragment.hasSongs && scrollContent != null) {
            // Example: a dimension of 20 px gives topPadding = 50.
            int topPadding = (int) (getResources().getDimensionPixelSize(R.dimen.c_) * 2.5f);
            int bottomPadding = PlayerUtils.getBottomBarOffset(getContext(), false, false, false)
                                + DisplayUtils.dip2px(35.0F);
            // With content height C, page height S and paddings T and B, the first two cases both
            // give C - S + T + B, the third gives S - C - T + B, and otherwise the limit stays 0.
            // Example: S = 1000, C = 900, T = 50, B = 150 falls into the third case, which gives
            // 200.
            int minMaxY = 0;
            if (getContentHeight() >= scrollContent.getHeight()) {
                minMaxY = (getContentHeight() - scrollContent.getHeight()) + topPadding + bottomPadding;
            } else if (getContentHeight() + topPadding >= scrollContent.getHeight()) {
                minMaxY = (getContentHeight() + topPadding) - scrollContent.getHeight() + bottomPadding;
            } else if (getContentHeight() + topPadding + bottomPadding >= scrollContent.getHeight()) {
                minMaxY = scrollContent.getHeight() - getContentHeight() - topPadding + bottomPadding;
            }
            // Comparing an int with an Integer unboxes it, so this is a numeric check, and setMaxY
            // is skipped when the value is unchanged.
            if (minMaxY != Integer.valueOf(scrollableLayout.getMaxY())) {
                scrollableLayout.setMaxY(minMaxY, true);
            }
            canDynamic = true;
        }

        if (!canDynamic) {
            // Fallback limit: the header's own height. It is posted so that the heights are read
            // after the pending layout.
            if (scrollableLayout.getMaxY() != getScrollMaxY()) {
                scrollableLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollableLayout.setMaxY(getScrollMaxY(), true);
                    }
                });
            }
        }

        if (scrollContent != null) {
            int conHeight = scrollContent.getHeight();
            int tabHeight = getRecSwipeViewHeight();

            // The pager is found by id inside scrollContent on each call and kept in swipeViewPage
            // for updateSwipeHeight.
            swipeViewPage = (SwipeViewPage) scrollContent.findViewById(R.id.dsl);
            int vpHeight = swipeViewPage.getHeight();

            // Resizes only when all three heights are laid out (non-zero) and the pager does not
            // already fill the page minus the tab strip. Example: page 1800 and tabs 120 set the
            // pager to 1680.
            if (conHeight != 0 && tabHeight != 0 && (conHeight - tabHeight) != vpHeight && vpHeight != 0) {
                int listHeight = conHeight - tabHeight;

                swipeViewPage.getLayoutParams().height = listHeight;
                swipeViewPage.requestLayout();
            }
        }
    }

    /**
     * xrec列表的最大高度
     */
    public int getRecContentHeight() {
        // Same height as the pager target: page height minus the tab strip, or 0 before setupWith.
        if (scrollContent != null)
            return scrollContent.getHeight() - getRecSwipeViewHeight();
        else return 0;
    }

    /**
     * Runs after fragment stack changes. It resets the maximum scroll to the header height, then
     * compares the target pager height with the height requested in the layout params rather than
     * the measured one, and calls invalidate instead of requestLayout.
     */
    void updateSwipeHeight() {
        if (swipeViewPage == null)
            return;
        scrollableLayout.setMaxY(getScrollMaxY(), true);
        int conHeight = scrollContent.getHeight();
        int tabHeight = getRecSwipeViewHeight();

        int vpHeight = swipeViewPage.getHeight();

        if (DebugLog.enabled)
            DebugLog.d("XTingRecHeaderView", conHeight + " mSwipeTab: " + tabHeight
                    + " mSwipeViewPager: " + vpHeight);
        if (conHeight != 0 && tabHeight != 0 && vpHeight != 0) {
            int listHeight = conHeight - tabHeight;
            if (vpHeight != 0 && listHeight != swipeViewPage.getLayoutParams().height) {
                if (DebugLog.enabled)
                    DebugLog.d("XTingRecHeaderView", "" + listHeight);

                swipeViewPage.getLayoutParams().height = listHeight;
                swipeViewPage.invalidate();
            }
        }
    }


    /**
     * 滚动到今天的位置
     */
    public void scrollToToday() {
        // Passes the call to specialHolder.smoothScrollToToday.
        if (specialHolder != null)
            specialHolder.smoothScrollToToday();
    }

    /**
     * Every child view present is told to update its skin; recView gets the custom head background
     * only under a custom skin, and otherwise its background is cleared.
     */
    @Override
    public void updateSkin() {
        if (swipeTabView != null)
            swipeTabView.updateSkin();
        if (flowViewHolder != null)
            flowViewHolder.onSkinChanged();
        if (filterView != null)
            filterView.updateSkin();
        if (specialHolder != null)
            specialHolder.refreshSkin();
        if (recView != null)
            recView.setBackgroundDrawable(SkinUtils.isCustomSkin() ? getContext().getResources()
                                                                                 .getDrawable(
                                                                                     com.zaltatro.common.R.drawable.kg_xting_rec_playst_head_background)
                                                                                  : null);
    }

    /**
     * 刷新Tab
     */
    public void refreshTab() {
        // Reuses the current presenter with load type 6 and no refresh flag.
        loadTab(6);
    }

    /**
     * 手动刷新
     */
    public void resetAndRefresh() {
        // Same load as refreshTab, and the shared RecRefreshHelper is also told that the refresh
        // was manual.
        loadTab(6);
        RecRefreshHelper.getInstance().onManualRefresh();
    }

    /**
     * 应用背景
     */
    public void applyBackground(boolean needOffset) {
        // Passes needOffset to specialHolder.applyBackground unchanged.
        if (specialHolder != null)
            specialHolder.applyBackground(needOffset);
    }

    /**
     * Passes the call to specialHolder.reportExposure.
     */
    public void reportExposure() {
        if (specialHolder != null) {
            specialHolder.reportExposure();
        }
    }

    /** The header's banners turn their pages by themselves (while the header shows). */
    public void startAutoScroll() {
        if (flowViewHolder != null) {
            flowViewHolder.startAutoScroll();
        }
    }

    /**
     * Counterpart of startAutoScroll; nothing happens before setupWith.
     */
    public void stopAutoScroll() {
        if (flowViewHolder != null) {
            flowViewHolder.stopAutoScroll();
        }
    }

    /**
     * The login page closed: the visible playlist cards are drawn again, as what they show may
     * depend on the account.
     */
    public void onLoginActivityFinished() {
        if (specialHolder != null) {
            specialHolder.refreshVisibleHolders();
        }
    }

    /**
     * Calls resetExposure(false) on specialHolder and pauses the banner holder.
     */
    public void onPause() {
        if (specialHolder != null) {
            specialHolder.resetExposure(false);
        }
        if (flowViewHolder != null) {
            flowViewHolder.onPause();
        }
    }

    /**
     * Any KtvEvent updates the recommend label of the top video cover holder, if there is one.
     */
    public void onEventMainThread(KtvEvent event){
        if(specialHolder != null){
            VideoCoverViewHolder vcvh = specialHolder.getTopHolder();
            if(vcvh != null)
                vcvh.updateRecommendLabel();
        }
    }

    /**
     * Acts only once contentView is built and not GONE, passing the special list's name and id on
     * to specialHolder.
     */
    public void onEventMainThread(final SpecialParams specialParams) {
        if (specialParams != null && getContentView() != null && getContentView()
                                                                   .getVisibility() != View.GONE) {
            if (specialHolder != null) {
                specialHolder.updateSongTime(specialParams.getName(),
                                             specialParams.getSpecialId());
            }
        }
    }

    /**
     * Same visibility rule as above; the range's start and end go to
     * specialHolder.updateMvPlayCount.
     */
    public void onEventMainThread(PageRange range) {
        if (range != null && getContentView() != null && getContentView()
                .getVisibility() != View.GONE) {
            if (specialHolder != null) {
                specialHolder.updateMvPlayCount(range.start, range.end);
            }
        }
    }

    /**
     * Any non-null launcher event makes the header recompute its heights.
     */
    public void onEventMainThread(LauncherEvent event) {
        if (event != null) {
            updateLayoutHeights();
        }
    }

    /**
     * The launcher entries above the header changed state (state: the launcher's code for it); the
     * header's heights are measured again, as on a {@link LauncherEvent}.
     */
    public void onLauncherStateChanged(int state) {
        updateLayoutHeights();
    }

    /**
     * Unregisters only when registered, since the constructor's registration may have failed, then
     * cancels every LoadInfo still recorded.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        cancelLoads();
    }

    /**
     * Scroll position and offsets are passed to swipeTabView unchanged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (swipeTabView != null) {
            swipeTabView.a(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public void onEdgeReached(boolean isBottom) {

    }

    public void onPageSelectChanged(int position, boolean fromUser) {

    }

    /**
     * Reloads when more time has passed since specialHolder.lastRefreshTime than the stored
     * interval, which defaults to 4 * 60 * 60 * 1000 = 14,400,000 ms. Example: a refresh 5 hours
     * ago is 18,000,000 ms, so type 7 is loaded as a refresh.
     */
    private void checkAutoRefresh() {
        long interval = PersonalFmPreference.getInstance().readLong(
                "KEY_X_SPECIAL_LIST_AUTO_REFRESH",
                (long) (4 * 60 * 60 * 1000));
        if (specialHolder != null && (System.currentTimeMillis() - specialHolder.lastRefreshTime) > interval) {
            // Checked without a hint, so an automatic refresh never shows a toast or dialog.
            boolean ok = checkNetworkAvailable(false);
            if (ok) {
                loadTabData(7, true);
            }
        }
    }

    /**
     * Fails when the device has no network or the app's environment is not online; with hint set,
     * the first case shows a toast and the second an offline dialog.
     */
    public boolean checkNetworkAvailable(boolean hint) {
        boolean ok = false;
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ok = false;
            if (hint) {
                ToastUtils.showToast(getContext(), R.string.c2a);
            }
        } else if (!EnvManager.isOnline()) {
            ok = false;
            if (hint) {
                DisplayUtils.showOfflineDialog(getContext());
            }
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * The auto-refresh check runs on selection and deselection alike, before the holders learn the
     * new state.
     */
    public void onSelectedChanged(boolean isSelected) {
        checkAutoRefresh();

        if (flowViewHolder != null) {
            flowViewHolder.onSelectedChanged(isSelected);
        }
        if (specialHolder != null) {
            specialHolder.setTopHolderFlag(isSelected);
        }
    }

    /**
     * Checks the auto-refresh interval, then tells the banner holder whether the tab is new.
     */
    public void onTabChanged(boolean isNew) {
        checkAutoRefresh();

        if (flowViewHolder != null)
            flowViewHolder.onTabChanged(isNew);
    }

    /**
     * Only the banner holder is resumed.
     */
    public void onResume(boolean isSelected) {
        if (flowViewHolder != null) {
            flowViewHolder.onResume();
        }
    }

    /**
     * Ending a long press redraws the visible cards, as onLoginActivityFinished does.
     */
    public void cancelLongPress() {
        if (specialHolder != null) {
            specialHolder.refreshVisibleHolders();
        }
    }

    /**
     * Tells whether the new page differs from what specialHolder shows, by checking that every old
     * playlist and discovery id appears in the new page. Example: old A and B with new A, B and C
     * gives no new content; old A and B with new B and C does, since A is gone.
     */
    private RecDataItem processNewContent(RecDataItem item, int loadType) {
        boolean isNewContent = true;
        if (item != null && item instanceof TabtingPageData) {
            // Keys are a playlist's display id or a discovery entry's id as a string; oldNames
            // maps each key to the new page's item despite its name.
            HashSet<String> newNames = new HashSet<>();
            HashMap<String, RecItem> oldNames = new HashMap<>();
            TabtingPageData pageData = (TabtingPageData) item;
            List<RecItem> dataList = pageData.items;
            List<RecItem> extraList = pageData.extraItems;
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i) != null && dataList.get(i)
                                                           .getItemType() == 1) {
                        RecPlayListEntity playListEntity = (RecPlayListEntity) dataList.get(i);
                        if (!playListEntity.isDefaultEntity) {
                            newNames.add(playListEntity.getDisplayId());
                            oldNames.put(playListEntity.getDisplayId(), dataList.get(i));
                        }
                    }
                    if (dataList.get(i) != null && dataList.get(i) instanceof DiscoveryRecEntity) {
                        DiscoveryRecEntity discoveryRecEntity = (DiscoveryRecEntity) dataList.get(i);
                        newNames.add("" + discoveryRecEntity.getId());
                        oldNames.put("" + discoveryRecEntity.getId(), dataList.get(i));
                    }
                }
            }
            // extraItems is collected with the same rules, so an id in either list counts as
            // present.
            if (extraList != null) {
                for (int i = 0; i < extraList.size(); i++) {
                    if (extraList.get(i) != null && extraList.get(i)
                                                             .getItemType() == 1) {
                        RecPlayListEntity playListEntity = (RecPlayListEntity) extraList.get(i);
                        if (!playListEntity.isDefaultEntity) {
                            newNames.add(playListEntity.getDisplayId());
                            oldNames.put(playListEntity.getDisplayId(), extraList.get(i));
                        }
                    }
                    if (extraList.get(i) != null && extraList.get(i) instanceof DiscoveryRecEntity) {
                        DiscoveryRecEntity discoveryRecEntity = (DiscoveryRecEntity) extraList.get(i);
                        newNames.add("" + discoveryRecEntity.getId());
                        oldNames.put("" + discoveryRecEntity.getId(), extraList.get(i));
                    }
                }
            }

            // A page with no playlist or discovery ids is reported as having no new content.
            boolean isNoNewContent = newNames.size() <= 0;
            String message = "";
            if (!isNoNewContent) {
                // specialHolder must exist here, as its current items are compared with the new
                // ids.
                List<RecItem> oldContents = specialHolder.getAllItems();
                boolean isUpdated = false;
                for (int i = 0; i < oldContents.size(); i++) {
                    RecItem specialItem = oldContents.get(i);
                    if (specialItem != null
                            && specialItem.getItemType() == 1) {
                        if (!newNames.contains(((RecPlayListEntity) specialItem).getDisplayId())) {
                            isUpdated = true;
                            break;
                        }
                    } else if (specialItem != null && specialItem instanceof DiscoveryRecEntity) {
                        DiscoveryRecEntity discoveryRecEntity = (DiscoveryRecEntity) specialItem;
                        if (!newNames.contains("" + discoveryRecEntity.getId())) {
                            isUpdated = true;
                            break;
                        } else {
                            // A discovery entry found in both pages has setEnabled(false) called
                            // on the old object and on the matching new one.
                            discoveryRecEntity.setEnabled(false);
                            RecItem rItem = oldNames.get("" + discoveryRecEntity.getId());
                            if (rItem != null && rItem instanceof DiscoveryRecEntity) {
                                DiscoveryRecEntity discoveryRecEntity1 = (DiscoveryRecEntity) rItem;
                                discoveryRecEntity1.setEnabled(false);
                            }
                        }
                    }
                }
                isNewContent = isUpdated;
                message = isNewContent ? "为你推荐了新的个性化内容" : "暂时没有新内容了";
                // For type 8, ivar1 records hasMore as "1" or "0", and ivarr2 is "1" for new
                // content or empty otherwise.
                if (loadType == 8) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TAB_NEW_CONTENT)
                            .setIvar1(((TabtingPageData) item).hasMore ? "1" : "0")
                            .setIvarr2(isNewContent ? "1" : ""));
                }
                // 无新内容时，用新数据替换旧数据
                if (loadType == 8 && !isNewContent && oldNames.size() > 0) {
                    // mergeReplacement writes new objects into the holder's current lists, keeping
                    // their order, and the page is then pointed at those lists; oldNames is
                    // cleared afterwards.
                    RecDataItem newItem = mergeReplacement(oldNames);
                    if (newItem != null && newItem instanceof TabtingPageData) {
                        TabtingPageData newData = (TabtingPageData) newItem;
                        ((TabtingPageData) item).items = newData.items;
                        ((TabtingPageData) item).extraItems = newData.extraItems;
                    }
                    oldNames.clear();
                }

            } else {
                // With no ids in the new page, type 8 reports ivarr2 as "0".
                if (loadType == 8)
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TAB_NEW_CONTENT)
                            .setIvar1(((TabtingPageData) item).hasMore ? "1" : "0")
                            .setIvarr2("0"));
                message = "暂时没有新内容了";
            }
            // The chosen message goes to the fragment through notifyPage.
            notifyPage(message);
        } else {
            // Pages that are not a TabtingPageData always get the no-new-content message.
            notifyPage("暂时没有新内容了");
            if (loadType == 8)
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TAB_NEW_CONTENT)
                        .setIvar1(((TabtingPageData) item).hasMore ? "1" : "0")
                        .setIvarr2("0"));
        }
        return item;
    }

    /**
     * 用新的数据替换旧的数据
     */
    private RecDataItem mergeReplacement(HashMap<String, RecItem> oldNames) {
        // Works in place on the lists held by specialHolder and returns null unless holder data
        // and both of its lists exist.
        if (oldNames != null && oldNames.size() > 0 && specialHolder != null) {
            TabtingPageData specialData = specialHolder.getSpecialData();
            if (specialData == null) {
                return null;
            }
            List<RecItem> dataList = specialData.items;
            List<RecItem> extraList = specialData.extraItems;
            if (dataList != null && extraList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    RecItem item = dataList.get(i);
                    if (item != null) {
                        if (item.getItemType() == 1) {
                            RecPlayListEntity listEntity = (RecPlayListEntity) item;
                            // An old playlist whose id is in the map is replaced by the new
                            // object, after the old play count is copied onto it through
                            // PlayCountCache.CountItem.
                            if (oldNames.get(listEntity.getDisplayId()) != null) {
                                ((PlayCountCache.CountItem) oldNames.get(listEntity.getDisplayId()))
                                        .setPlayCount(listEntity.playCount);
                                dataList.set(i, oldNames.get(listEntity.getDisplayId()));
                            }
                        } else if (item instanceof DiscoveryRecEntity) {
                            DiscoveryRecEntity discoveryRecEntity = (DiscoveryRecEntity) item;
                            if (oldNames.get("" + discoveryRecEntity.getId()) != null) {
                                dataList.set(i, oldNames.get("" + discoveryRecEntity.getId()));
                            }
                        }
                    }
                }
                // extraItems is replaced the same way, so both lists keep the old order but hold
                // the new objects.
                for (int i = 0; i < extraList.size(); i++) {
                    RecItem item = extraList.get(i);
                    if (item != null) {
                        if (item.getItemType() == 1) {
                            RecPlayListEntity listEntity = (RecPlayListEntity) item;
                            if (oldNames.get(listEntity.getDisplayId()) != null) {
                                ((PlayCountCache.CountItem) oldNames.get(listEntity.getDisplayId()))
                                        .setPlayCount(listEntity.playCount);
                                extraList.set(i, oldNames.get(listEntity.getDisplayId()));
                            }
                        } else if (item instanceof DiscoveryRecEntity) {
                            DiscoveryRecEntity discoveryRecEntity = (DiscoveryRecEntity) item;
                            if (oldNames.get("" + discoveryRecEntity.getId()) != null) {
                                extraList.set(i, oldNames.get("" + discoveryRecEntity.getId()));
                            }
                        }
                    }
                }
                // Returns the same holder data object whose two lists were just modified.
                return specialHolder.getSpecialData();
            } else return null;
        } else return null;
    }

    /**
     * Passes the call to the banner holder's onDataRefresh.
     */
    public void refreshFlowData() {
        if (flowViewHolder != null) {
            flowViewHolder.onDataRefresh();
        }
    }


}
