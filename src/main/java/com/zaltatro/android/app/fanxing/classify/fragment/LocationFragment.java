/*
 * Shows a two-column feed of live rooms near the user or in a chosen city or province. When
 * isCityTab is on, the feed is a staggered list that also holds short videos. onCreate copies the
 * saved filters from TabStyleHelper into fields. onCreateView builds the filter bar, the
 * pull-to-refresh list and two adapters. onViewCreated checks location permission, takes a cached
 * or fresh fix and issues the first fetch. fetchNearbyList and loadMore pick one of three request
 * methods from isCityTab and locationMode; their callbacks fill whichever adapter is attached and
 * switch between skeleton, content, empty, error and location-failure views. A weakly held
 * MessageHandler drives PK-state polling, song-name updates and two throttled exposure reports,
 * all of which read the visible range of the current layout manager.
 */
package com.zaltatro.android.app.fanxing.classify.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.KanSubTabBaseFragment;
import com.zaltatro.android.app.fanxing.bi.BiReportable;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.fanxing.classify.adapter.NearbyRoomAdapter;
import com.zaltatro.android.app.fanxing.classify.adapter.RoomListAdapter;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListConverter;
import com.zaltatro.android.app.fanxing.classify.convert.TabStyleHelper;
import com.zaltatro.android.app.fanxing.classify.entity.ChainNode;
import com.zaltatro.android.app.fanxing.classify.request.NearbyRoomRequest;
import com.zaltatro.android.app.fanxing.classify.widget.CityPickerPopup;
import com.zaltatro.android.app.fanxing.classify.widget.FilterView;
import com.zaltatro.android.app.fanxing.classify.widget.GenderFilterPopup;
import com.zaltatro.android.app.fanxing.classify.widget.SizerView;
import com.zaltatro.android.app.fanxing.banner.EmptyStateView;
import com.zaltatro.android.app.fanxing.event.CityLabelEvent;
import com.zaltatro.android.app.fanxing.support.ConfirmGate;
import com.zaltatro.android.app.fanxing.widget.shapeloading.ShapeLoadingHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.listview.extra.LoadingLayoutProxy;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.event.ListScrollStateEvent;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.livehall.logic.datahelper.NearbyTimerHelper;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.CityLiveListRequest;
import com.zaltatro.fanxing.pro.imp.CityWideList;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.ProvinceWideList;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.fanxing.pro.imp.classify.ProvinceLiveListRequest;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.pro.imp.classify.SRoomNearbyList;
import com.zaltatro.fanxing.router.ActivityRouter;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.report.RoomExposureHelper;
import com.zaltatro.fanxing.util.FxLocation;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.widget.ExposureCallback;
import com.zaltatro.fanxing.widget.ExposureTracker;
import com.zaltatro.fanxing.widget.FanxingStateCallback;
import com.zaltatro.fanxing.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fragment of sub-tab type 2. Its filter fields copy TabStyleHelper's values, so onPageVisible
 * can spot a change made elsewhere by comparing the two and then reload. Its paging fields
 * pageIndex, hasNextPage, requesting and loadingMore are shared by every request path and by the
 * room-entry handoff in enterRoom.
 */
@FragmentId(id = 227986661)
public class LocationFragment extends KanSubTabBaseFragment implements BiReportable, SkinAware,
        FanxingStateCallback {
    /**
     * Created in onViewCreated and cleared in onDestroy. Until then it is null, which is why every
     * scheduling helper checks it first.
     */
    private MessageHandler messageHandler;
    private PkStateHelper dataHelper;
    /**
     * Set to true as soon as fetchNearbyList starts and reset only through resetRequestState. The
     * retry buttons check it so one tap can't stack a second full request on a running one.
     */
    private boolean requesting;
    /**
     * Blocks a second loadMore while a page is in flight. onRequestFinished clears it on both
     * success and failure, so a failed page can be asked for again.
     */
    private boolean loadingMore;
    private NearbyTimerHelper nearbyHelper;
    /**
     * Elapsed-realtime start of the current visible span. Zero means no span is open, so
     * onPageVisible starts timing only once and onPageInvisible reports and resets only once per
     * span.
     */
    private long visibleStartTime;
    private Dialog permissionDialog;
    /**
     * Copy of TabStyleHelper.getCurrentTabIndex(). Outside the city tab, 0 makes requests with the
     * device coordinates, 4 asks for the province list and every other value asks for the city
     * list.
     */
    int locationMode;
    SizerView citySizer;
    /**
     * Index into GenderFilterPopup.GENDER_OPTIONS for the sort label. It is also passed as the sex
     * or sort parameter of every request.
     */
    int sortType;
    SizerView sortSizer;
    /**
     * Copy of TabStyleHelper's current category id, sent as the city code. The next field holds
     * the matching category name, which CityLiveListRequest sends as the city name.
     */
    String cityFilter;
    String provinceFilter;
    /**
     * Throttles startLocate to one locate every 5000 ms. A cached fix taken in onViewCreated also
     * sets it, so the startLocate in onRealResume right after creation is skipped.
     */
    private long lastLocateTime;
    private FilterView filterView;
    /**
     * The newest fix: null until one is cached or located. onLocationUpdated compares new fixes
     * against it.
     */
    private FxLocation.LocationInfo location;
    private boolean filterEnabled;
    /**
     * Lazily created city picker popup, kept for reuse. footerView below is the gender popup,
     * created the same way.
     */
    CityPickerPopup headerView;
    private GridLayoutManager gridLayoutManager;
    private ShapeLoadingHelper loadingAnimator;
    GenderFilterPopup footerView;
    private EmptyStateView emptyView;
    private View emptyLayout;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private NearbyRoomAdapter nearbyAdapter;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * Per-span scratch arrays for the staggered manager, allocated on first use at the span count
     * and then reused. Every visible-range lookup in the city tab fills them.
     */
    private int[] firstItemPositions;
    private ExposureTracker stateView;
    /**
     * Whether the server reported more pages. The scroll listener loads more only while it is
     * true, and fetchNearbyList uses it in the city tab to choose the next refresh page.
     */
    private boolean hasNextPage;
    private RoomListAdapter cityAdapter;
    private int[] lastItemPositions;
    /**
     * One-shot flag for the APM rate trace. After the first success or failure is reported, later
     * results report nothing.
     */
    private boolean apmReported = false;
    /**
     * Set when onTabSelected empties the list while the tab is left. The next onPageVisible
     * consumes it to force a full reload with the skeleton.
     */
    private boolean needsRefresh = false;
    /**
     * Fixed in onCreate from SystemConfig. It picks the staggered layout with video items and the
     * spacing decoration when true, and the plain grid when false.
     */
    boolean isCityTab = true;
    /**
     * Receives results from LocationHelper.startLocate. onDestroy removes it from LocationHelper
     * again.
     */
    private FxLocation.LocationListener locationListener = new FxLocation.LocationListener() {
        @Override
        public void onLocated(FxLocation.LocationInfo info, int type) {
            // Every successful fix goes through onLocationUpdated, which decides whether a reload
            // is due.
            LocationFragment.this.onLocationUpdated(info);
        }

        @Override
        public void onLocateFailed(int reason) {
            // Failure is handled only in coordinate mode (0) while the list is hidden. A failed
            // refresh leaves rooms that are already on screen untouched.
            if (LocationFragment.this.locationMode == 0 && LocationFragment.this.refreshView.getVisibility() != 0) {
                LocationFragment fragment = LocationFragment.this;
                fragment.onFragmentResume(false, false, fragment);
                LocationFragment.this.showLoadFailure(true);
                // The failure code depends on the network check: "100000" when it passes, "1" when
                // it fails. The branch below may replace it.
                String failCode = DisplayUtils.checkNetwork(LocationFragment.this.getApplicationContext(), true)
                        ? String.valueOf(100000) : "1";
                String errorType;
                // With permission held and a last error code other than 13, the failure is
                // reported as E1 with the network code. In all other cases it is reported as E4
                // with code 103.
                if (LocationUtils.hasLocationPermission(LocationFragment.this) && LocationHelper.getLastErrorCode() != 13) {
                    errorType = "E1";
                } else {
                    errorType = "E4";
                    failCode = "103";
                }
                LocationFragment.this.reportApmFailure(errorType, failCode);
                if (LocationFragment.this.stateView != null) {
                    LocationFragment.this.stateView.onError(0, null);
                }
            }
        }
    };
    /**
     * -1 means no page has been requested yet. fetchNearbyList turns -1 into page 0, loadMore
     * increments it, and a failed nearby request decrements it.
     */
    private int pageIndex = -1;
    /**
     * Category id from the arguments, or -1 when absent. It is passed to the PK and timer helpers
     * and used as the BI category in click and exposure reports.
     */
    private int categoryId = -1;
    /**
     * Re-entrancy guard for reportExposure, cleared at every exit after it is set.
     */
    boolean exposureRunning = false;
    /**
     * Room ids shown since the last reportShowCount. That method reports the count and clears the
     * set when the page is hidden or paused.
     */
    protected HashSet<Integer> shownRoomIds = new HashSet<>();
    /**
     * Video ids reported in the previous exposure pass. Each pass replaces the set with the ids it
     * saw, so a video is reported again only after it has left the visible range for at least one
     * pass.
     */
    protected HashSet<String> shownVideoIds = new HashSet<>();
    /**
     * Pixel spacings, computed lazily on the first getItemOffsets call because they need a
     * Context. Zero means not yet computed.
     */
    int outerSpacing = 0;
    int innerSpacing = 0;
    private boolean shouldSaveLocation = true;
    private boolean keepPageOnRefresh = true;
    boolean loadMoreDisabled = false;
    /**
     * Added only for the staggered layout, which is why the layout params can be cast without a
     * check. Left-column items get 15 dp outside and 4.5 dp inside; right-column items get the
     * mirror. The gap between columns is therefore 9 dp in total.
     */
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            if (LocationFragment.this.outerSpacing == 0) {
                LocationFragment fragment = LocationFragment.this;
                fragment.outerSpacing = DisplayUtil.dip2px(fragment.getContext(), 15.0F);
                LocationFragment fragment1 = LocationFragment.this;
                fragment1.innerSpacing = DisplayUtil.dip2px(fragment1.getContext(), 4.5F);
            }
            if (spanIndex == 0) {
                outRect.left = LocationFragment.this.outerSpacing;
                outRect.right = LocationFragment.this.innerSpacing;
            } else {
                outRect.right = LocationFragment.this.outerSpacing;
                outRect.left = LocationFragment.this.innerSpacing;
            }
        }
    };
    /**
     * Gives PkStateHelper and NearbyTimerHelper the room ids to poll: the visible range widened by
     * 30 positions on each side. For example, visible positions 50..57 give 20..87, and 10..17
     * give 0..47.
     */
    PkStateHelper.RoomIdProvider roomIdProvider = new PkStateHelper.RoomIdProvider() {
        @Override
        public List<Integer> getRoomIds() {
            int firstPosition;
            int lastPosition;
            // The layout manager class follows isCityTab, so the cast must follow the same flag. A
            // null manager yields null instead of ids.
            if (LocationFragment.this.isCityTab) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) LocationFragment.this.recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return null;
                }
                if (LocationFragment.this.lastItemPositions == null) {
                    LocationFragment.this.lastItemPositions = new int[layoutManager.getSpanCount()];
                }
                if (LocationFragment.this.firstItemPositions == null) {
                    LocationFragment.this.firstItemPositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findFirstVisibleItemPositions(LocationFragment.this.firstItemPositions);
                layoutManager.findLastVisibleItemPositions(LocationFragment.this.lastItemPositions);
                LocationFragment fragment = LocationFragment.this;
                // Staggered managers return one position per span. The widest range is the
                // smallest first position and the largest last position.
                firstPosition = fragment.findMinPosition(fragment.firstItemPositions);
                LocationFragment fragment1 = LocationFragment.this;
                lastPosition = fragment1.findMaxPosition(fragment1.lastItemPositions);
            } else {
                GridLayoutManager layoutManager = (GridLayoutManager) LocationFragment.this.recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return null;
                }
                firstPosition = layoutManager.findFirstVisibleItemPosition();
                lastPosition = layoutManager.findLastVisibleItemPosition();
            }
            int start;
            if (firstPosition > 30) {
                start = firstPosition - 30;
            } else {
                start = 0;
            }
            // The end may pass the item count. getRoomIdsInRange hands it to the adapter
            // unchanged, so the adapter's range method must cope with an end past the list.
            int end = lastPosition + 30;
            if (DebugLog.enabled) {
                DebugLog.d("LocationFragment", "PKStateHelper RoomIdProvider " + start + " - " + end);
            }
            return LocationFragment.this.getRoomIdsInRange(start, end);
        }
    };

    /**
     * Reads the category and entry arguments, then takes every filter value from TabStyleHelper.
     * This gives a new instance the filters the user last chose.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getInt("EXTRA_TYPE_ID", -1);
            fromOut = arguments.getBoolean("IS_FROM_OUT", false);
        }
        // Both flags come from SystemConfig once and are never re-read. The layout built in
        // onCreateView depends on isCityTab for the fragment's whole life.
        isCityTab = SystemConfig.isSameCityShowShortVideoEnabled();
        keepPageOnRefresh = SystemConfig.isSameCityRefreshEnabled();
        locationMode = TabStyleHelper.getCurrentTabIndex();
        sortType = TabStyleHelper.getPageType();
        filterEnabled = TabStyleHelper.hasCategoryHint();
        cityFilter = TabStyleHelper.getCurrentCategoryId();
        provinceFilter = TabStyleHelper.getCurrentCategoryName();
    }

    /**
     * Builds the filter bar, the empty and loading layers, the refreshable list and both adapters.
     * The list's adapter stays unset until the first successful response picks one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uw, container, false);
        KGLoadFailureCommonViewBase failureView = (KGLoadFailureCommonViewBase) view.findViewById(com.zaltatro.common.R.id.fx_load_fail_view);
        // The retry view reloads with the skeleton, but only when no request is already running.
        failureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!LocationFragment.this.requesting) {
                    LocationFragment.this.fetchNearbyList(false, true);
                }
            }

            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so a failure in data collection can't keep the click
                // from being handled.
                try {
                    DataCollector.get().trackClick(v);
                } catch (Throwable ignored) {}
                handleClick(v);
            }
        });
        failureView.initDefaultStyle();
        ExposureCallback failureCallback = new ExposureCallback(failureView);
        // stateView wraps the failure view. Every FanxingStateCallback method of this fragment
        // forwards to it.
        stateView = new ExposureTracker(failureCallback);
        citySizer = (SizerView) view.findViewById(R.id.g20);
        citySizer.setLabelMaxWidth(DisplayUtil.dip2px(getContext(), 100.0F));
        sortSizer = (SizerView) view.findViewById(R.id.g21);
        filterView = (FilterView) view.findViewById(R.id.g22);
        if (!HostConfig.isNearbyFilterEnabled()) {
            view.findViewById(R.id.g1z).setVisibility(View.GONE);
        }
        // In the city tab, turning off the sex-filter switch hides both the sort sizer and the
        // new-user filter.
        if (isCityTab && !HostConfig.isNearbySexFilterEnabled()) {
            sortSizer.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);
        }
        setCityLabel(TabStyleHelper.getCurrentCategoryName());
        sortSizer.setLabel(GenderFilterPopup.GENDER_OPTIONS[TabStyleHelper.getPageType()]);
        // The filter label is a fixed string, and its selected state comes from the saved category
        // hint.
        filterView.setLabel("\u840c\u65b0");
        filterView.setSelected(TabStyleHelper.hasCategoryHint());
        filterView.setOnClickListener(new View.OnClickListener() {
            public void handleFilterClick(View v) {
                // Toggling saves the new state through TabStyleHelper at once. The list reloads
                // from the top unless coordinate mode lacks permission, where a reload could only
                // show the location failure again.
                LocationFragment.this.filterView.setSelected(!LocationFragment.this.filterView.isSelected());
                LocationFragment fragment = LocationFragment.this;
                fragment.filterEnabled = fragment.filterView.isSelected();
                TabStyleHelper.setHasCategoryHint(LocationFragment.this.filterEnabled);
                if (!LocationFragment.this.isMode(0) || LocationUtils.hasLocationPermission(LocationFragment.this)) {
                    LocationFragment.this.scrollToTopAndRefresh();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.get().trackClick(v);
                } catch (Throwable ignored) {}
                handleFilterClick(v);
            }
        });
        citySizer.setOnClickListener(new View.OnClickListener() {
            public void handleCityClick(View v) {
                // The popup is created on first use and given the current location, mode and sort
                // before every show, so it always opens with the fragment's latest state.
                if (!LocationFragment.this.isAlive()) {
                    return;
                }
                if (LocationFragment.this.headerView == null) {
                    LocationFragment.this.headerView = new CityPickerPopup(LocationFragment.this.getContext(), LocationFragment.this.isCityTab);
                }
                LocationFragment.this.headerView.setData(LocationFragment.this.location, LocationFragment.this.locationMode, LocationFragment.this.sortType);
                LocationFragment.this.headerView.showAsDropDown(LocationFragment.this.citySizer, 0, 0);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.get().trackClick(v);
                } catch (Throwable ignored) {}
                handleCityClick(v);
            }
        });
        sortSizer.setOnClickListener(new View.OnClickListener() {
            public void handleSortClick(View v) {
                if (!LocationFragment.this.isAlive()) {
                    return;
                }
                if (LocationFragment.this.footerView == null) {
                    LocationFragment.this.footerView = new GenderFilterPopup(LocationFragment.this.getContext(), LocationFragment.this.isCityTab);
                }
                LocationFragment.this.footerView.setData(LocationFragment.this.location, LocationFragment.this.locationMode, LocationFragment.this.sortType);
                LocationFragment.this.footerView.showAsDropDown(LocationFragment.this.sortSizer, 0, 0);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.get().trackClick(v);
                } catch (Throwable ignored) {}
                handleSortClick(v);
            }
        });
        emptyLayout = view.findViewById(R.id.g23);
        // The empty-state view forwards lifecycle and error callbacks to the tracker. Its primary
        // action retries the fetch. Its secondary action locates again if permission is held and
        // otherwise asks for it.
        emptyView = new EmptyStateView(getContext(), view.findViewById(R.id.g24),
                new EmptyStateView.EmptyStateListener() {
            @Override
            public void onFragmentResume(boolean noSpring, boolean transparent, AbsFrameworkFragment owner) {
                LocationFragment.this.onFragmentResume(noSpring, transparent, owner);
            }

            @Override
            public void onLeave() {
                LocationFragment.this.onLeave();
            }

            @Override
            public void onError(int visibility, String message) {
                LocationFragment.this.onError(visibility, message);
            }

            @Override
            public void onEnter() {
                LocationFragment.this.onEnter();
            }

            @Override
            public void onPrimaryAction() {
                if (!LocationFragment.this.requesting) {
                    LocationFragment.this.fetchNearbyList(false, true);
                }
            }

            @Override
            public void onSecondaryAction() {
                // Calls LocationUtils.markFragmentOpen first, just as onViewCreated does, before
                // the permission check.
                LocationUtils.markFragmentOpen();
                if (LocationUtils.hasLocationPermission(LocationFragment.this)) {
                    LocationFragment.this.startLocate();
                } else {
                    LocationFragment.this.requestLocationPermission();
                }
            }
        });
        refreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.fx9);
        // Only pull-from-start is enabled. Further pages come from the scroll listener, which is
        // why onPullUpToRefresh is empty.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (refreshView.getLoadingLayoutProxy() instanceof LoadingLayoutProxy) {
            ((LoadingLayoutProxy) refreshView.getLoadingLayoutProxy()).setLoadingType(2);
        }
        updateHeaderSkin();
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KgDataRecylerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KgDataRecylerView> refreshBase) {
                // Reloads only when the widget is really in the REFRESHING state. The flags ask
                // for the pull indicator and no skeleton.
                if (refreshBase.getState() == PullToRefreshBase.State.REFRESHING) {
                    LocationFragment.this.fetchNearbyList(false, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KgDataRecylerView> refreshBase) {}
        });
        // The skeleton is shown right away and stays until a content, empty, error or failure
        // state hides it.
        initLoadingAnimation();
        recyclerView = (RecyclerView) refreshView.getRefreshableView();
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDescendantFocusability(393216);
        int padding = DisplayUtil.dip2px(getContext(), 10.0F);
        // The city tab gets 50 dp of bottom padding only. The grid gets 10 dp on each side, which
        // the response handlers keep when they reset the top and bottom padding.
        if (isCityTab) {
            recyclerView.setPadding(0, 0, 0, padding * 5);
        } else {
            recyclerView.setPadding(padding, 0, padding, 0);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                super.onScrollStateChanged(list, newState);
                int lastPosition;
                if (LocationFragment.this.isCityTab) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) list.getLayoutManager();
                    if (LocationFragment.this.lastItemPositions == null) {
                        LocationFragment.this.lastItemPositions = new int[layoutManager.getSpanCount()];
                    }
                    layoutManager.findLastVisibleItemPositions(LocationFragment.this.lastItemPositions);
                    LocationFragment fragment = LocationFragment.this;
                    lastPosition = fragment.findMaxPosition(fragment.lastItemPositions);
                } else {
                    lastPosition = ((GridLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
                }
                // Loads more once 26 or fewer items are left after the last visible one. With 80
                // items and last visible position 54, 80 - 54 = 26 triggers loadMore. loadMore
                // ignores repeats while a page is loading.
                if (list.getAdapter().getItemCount() - lastPosition <= 26 && LocationFragment.this.hasNextPage) {
                    LocationFragment.this.loadMore();
                }
                // State 0 is idle: PK polling, timers and both exposure reports resume. Any other
                // state pauses them, so reports cover only items that come to rest on screen.
                if (newState == 0) {
                    if (LocationFragment.this.dataHelper != null) {
                        LocationFragment.this.dataHelper.startPolling();
                    }
                    LocationFragment.this.startDataCollection();
                    LocationFragment.this.scheduleExposureReport();
                    LocationFragment.this.scheduleRoomExposure(0L);
                } else {
                    if (LocationFragment.this.dataHelper != null) {
                        LocationFragment.this.dataHelper.stopPolling();
                    }
                    LocationFragment.this.stopDataCollection();
                    LocationFragment.this.cancelExposureReport();
                }
                EventBus.getDefault().post(new ListScrollStateEvent(newState));
            }
        });
        nearbyAdapter = new NearbyRoomAdapter(getContext(), isCityTab);
        if (isCityTab) {
            // Two vertical spans. The adapter is told the span count so it can lay out full-width
            // items.
            staggeredLayoutManager = new StaggeredGridLayoutManager(2, 1);
            staggeredLayoutManager.setGapStrategy(0);
            nearbyAdapter.setSpanCount(staggeredLayoutManager.getSpanCount());
            recyclerView.setLayoutManager(staggeredLayoutManager);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            // The city adapter's footer and the nearby adapter's last-page item take both columns;
            // every other position takes one. Checking which adapter is attached keeps the lookup
            // right after a switch.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView list = LocationFragment.this.recyclerView;
                    int spanSize = 1;
                    if (list != null) {
                        if (LocationFragment.this.recyclerView.getAdapter() == LocationFragment.this.cityAdapter) {
                            return LocationFragment.this.cityAdapter.isFooterPosition(position) ? 2 : spanSize;
                        }
                        if (LocationFragment.this.recyclerView.getAdapter() == LocationFragment.this.nearbyAdapter
                                && LocationFragment.this.nearbyAdapter.isLastPage(position)) {
                            spanSize = 2;
                        }
                    }
                    return spanSize;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            nearbyAdapter.setSpanCount(gridLayoutManager.getSpanCount());
        }
        nearbyAdapter.setOnRoomClickListener(new NearbyRoomAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(int position, RoomInfo roomInfo) {
                // itemType 1 is a room and passes through ConfirmGate before leaving the page. Any
                // other type opens the short-video player at once.
                if (roomInfo.itemType == 1) {
                    ConfirmGate.getInstance()
                            .check(LocationFragment.this.getContext(), new ConfirmGate.ConfirmCallback() {
                        @Override
                        public void onConfirmed() {
                            // A room with status 0 whose isPk is 1 or that is live on mobile opens
                            // the user page of roomInfo.userId instead of entering the room.
                            if (roomInfo.getStatus() == 0 && (roomInfo.isPk == 1 || roomInfo.isLivingMobile())) {
                                LocationFragment.this.openUserHome(LocationFragment.this, roomInfo.userId);
                            } else {
                                LocationFragment.this.enterRoom(roomInfo, position, LocationFragment.this.nearbyAdapter.getRooms());
                            }
                        }
                    });
                } else {
                    LocationFragment.this.openVideoPage(position, roomInfo);
                }
            }
        });
        // Used when a city or province list is loaded. Its clicks always go through ConfirmGate
        // and pass the adapter's full room list to enterRoom.
        cityAdapter = new RoomListAdapter(getContext());
        cityAdapter.setItemClickListener(new RoomListAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(int position, RoomInfo roomInfo) {
                ConfirmGate.getInstance()
                        .check(LocationFragment.this.getContext(), new ConfirmGate.ConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        if (roomInfo.getStatus() == 0 && (roomInfo.isPk == 1 || roomInfo.isLivingMobile())) {
                            LocationFragment.this.openUserHome(LocationFragment.this, roomInfo.userId);
                        } else {
                            LocationFragment.this.enterRoom(roomInfo, position, LocationFragment.this.cityAdapter.getAllRooms());
                        }
                    }
                });
            }
        });
        return view;
    }

    /**
     * The order matters. The location is read before the first fetch, and the handler and helpers
     * are created right after it. The request callbacks run later and null-check dataHelper and
     * messageHandler anyway.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.d("LocationFragment", "\u68c0\u67e5\u5b9a\u4f4d\u6743\u9650...");
        LocationUtils.markFragmentOpen();
        // Without permission, the location-failure view is shown and the user is asked to grant
        // it. The granted callback then starts a locate.
        if (!LocationUtils.hasLocationPermission(this)) {
            showLoadFailure(false);
            requestLocationPermission();
        } else {
            DebugLog.d("LocationFragment",
                    "\u5df2\u7ecf\u6388\u6743\uff0c\u83b7\u53d6\u7f13\u5b58\u5b9a\u4f4d\u4fe1\u606f...");
            // A cached fix is used at once, and its time is recorded so startLocate in
            // onRealResume is throttled. With no cache the skeleton is shown while a fresh locate
            // runs.
            location = LocationHelper.getCachedLocation();
            if (location != null) {
                DebugLog.d("LocationFragment", "\u83b7\u53d6\u5230\u5b9a\u4f4d\u4fe1\u606f");
                lastLocateTime = SystemClock.elapsedRealtime();
            } else {
                showLoadingState();
                startLocate();
            }
        }
        // City and province modes don't need a fix, so they fetch at once. Coordinate mode waits
        // for onLocationUpdated when no fix exists yet.
        if (location != null || locationMode != 0) {
            fetchNearbyList(false, true);
        }
        messageHandler = new MessageHandler(this);
        dataHelper = new PkStateHelper(getContext(), messageHandler, fromOut, 3, categoryId, roomIdProvider);
        nearbyHelper = new NearbyTimerHelper(getContext(), messageHandler, roomIdProvider, categoryId);
        // The event's last parameter is "2" when opened from outside and "1" otherwise.
        UmsAgent.onEventWithTwoParams(null, "fx_classification_nearby_zone_exposure", null, null,
                fromOut ? String.valueOf(2) : String.valueOf(1));
    }

    /**
     * Each skeleton tile is square. Its side is half of the screen width minus 39 dp: on a 1080 px
     * screen at density 3 that is (1080 - 117) / 2 = 481 px. Eight tiles in two spans are built,
     * with a row count of 3.
     */
    private void initLoadingAnimation() {
        int itemSize = (DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtil.dip2px(KGApplication.getContext(), 39.0F)) / 2;
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        int outerPadding = DisplayUtils.dip2px(15.0F);
        int topPadding = DisplayUtils.dip2px(5.0F);
        int innerPadding = DisplayUtils.dip2px(4.5F);
        ShapeLoadingHelper.ShapeLoadingBuilder builder = new ShapeLoadingHelper.ShapeLoadingBuilder(refreshView);
        builder.setLayoutRes(R.layout.akj).setItemCount(8).setSpanCount(2).setRenderer(new ShapeLoadingHelper.ShapeLoadingItemRenderer() {
            @Override
            public void render(View itemView, int position) {
                if (itemView != null) {
                    View cover = itemView.findViewById(R.id.hmi);
                    if (cover != null) {
                        cover.setLayoutParams(itemParams);
                    }
                    // Even positions are the left column: 15 dp outside and 4.5 dp inside,
                    // mirrored for the right column. Only positions 0 and 1 get the 5 dp top
                    // padding.
                    boolean leftColumn = (position + 1) % 2 == 1;
                    itemView.setPadding(leftColumn ? outerPadding : innerPadding, position != 0 && position != 1 ? 0 : topPadding, leftColumn ? innerPadding : outerPadding, 0);
                }
            }
        }).setRowCount(3);
        loadingAnimator = builder.build();
        loadingAnimator.show();
    }

    /**
     * When contentRoot is set, the page is treated as visible and the visible rooms are preloaded.
     * Otherwise the visible span closes and the show count is reported.
     */
    @Override
    public void onPageVisibleChanged(int state) {
        super.onPageVisibleChanged(state);
        if (contentRoot) {
            onPageVisible();
            preloadVisibleRooms();
        } else {
            onPageInvisible();
            reportShowCount();
        }
    }

    /**
     * Lifecycle events act only when the page is really visible. This lets a hidden sub-tab sit in
     * a resumed activity without locating or polling.
     */
    @Override
    public void onResume() {
        if (isPageVisible()) {
            onRealResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPageVisible()) {
            onRealPause();
        }
    }

    /**
     * Framework resume and pause have the same effect as the activity ones, but only for the
     * current page.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (isCurrentPage(false)) {
            onRealResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (isCurrentPage(false)) {
            onRealPause();
        }
    }

    /**
     * Permission may have been granted in system settings while away. If it is held now, the
     * dialog is closed and a locate starts, still subject to the 5-second throttle.
     */
    private void onRealResume() {
        DebugLog.i("LocationFragment", "On real resume.");
        startApmTrace();
        onPageVisible();
        if (LocationUtils.hasLocationPermission(this)) {
            dismissPermissionDialog();
            startLocate();
        }
    }

    private void onRealPause() {
        DebugLog.i("LocationFragment", "On real pause.");
        onPageInvisible();
        reportShowCount();
    }

    /**
     * Re-reads every filter from TabStyleHelper and updates the fields and labels that differ. Any
     * difference triggers a reload. A list emptied by onTabSelected triggers a full skeleton
     * reload; any other change gets a pull-refresh style reload.
     */
    private void onPageVisible() {
        DebugLog.i("LocationFragment", "On page visible.");
        if (visibleStartTime == 0L) {
            visibleStartTime = SystemClock.elapsedRealtime();
        }
        handleFragmentVisible(true);
        int currentMode = TabStyleHelper.getCurrentTabIndex();
        String currentCity = TabStyleHelper.getCurrentCategoryId();
        String currentCityName = TabStyleHelper.getCurrentCategoryName();
        int currentSort = TabStyleHelper.getPageType();
        boolean currentFilter = TabStyleHelper.hasCategoryHint();
        boolean changed;
        // Mode, city id and city name are compared together, so a change of only the name still
        // relabels and reloads.
        if (currentMode == locationMode && TextUtils.equals(currentCity, cityFilter) && TextUtils.equals(currentCityName, provinceFilter)) {
            changed = false;
        } else {
            locationMode = currentMode;
            cityFilter = currentCity;
            provinceFilter = currentCityName;
            setCityLabel(TabStyleHelper.getCurrentCategoryName());
            changed = true;
        }
        if (currentSort != sortType) {
            sortType = currentSort;
            SizerView sizer = this.sortSizer;
            if (sizer != null) {
                sizer.setLabel(GenderFilterPopup.GENDER_OPTIONS[currentSort]);
            }
            changed = true;
        }
        if (currentFilter != filterEnabled) {
            filterEnabled = currentFilter;
            FilterView filter = this.filterView;
            if (filter != null) {
                filter.setSelected(currentFilter);
            }
            changed = true;
        }
        boolean reload;
        if (recyclerView != null && isAlive() && needsRefresh) {
            // Only coordinate mode without permission blocks the forced reload, because that
            // request would fail for lack of a fix.
            boolean locationReady = !(isMode(0) && !LocationUtils.hasLocationPermission(this));
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            NearbyRoomAdapter nearby = this.nearbyAdapter;
            // The empty check follows whichever adapter is attached, so the two adapters' states
            // never get mixed.
            boolean empty = adapter == nearby ? nearby.isRoomListEmpty() : cityAdapter.isRoomListEmpty();
            if (!requesting && locationReady && empty) {
                DebugLog.i("mingyurefresh", "city empty refresh ");
                needsRefresh = false;
                changed = true;
                reload = true;
            } else {
                reload = false;
            }
        } else {
            reload = false;
        }
        if (changed) {
            if (reload) {
                fetchNearbyList(false, true);
            } else {
                fetchNearbyList(true, false);
            }
        }
    }

    /**
     * Reports the visible duration in milliseconds once per span, then pauses the helpers through
     * handleFragmentVisible(false).
     */
    private void onPageInvisible() {
        if (visibleStartTime > 0L) {
            DebugLog.i("LocationFragment", "On page invisible.");
            UmsAgent.onEventWithTwoParams(null, "fx_classify_tab_nearby_list_stop_time", "",
                    String.valueOf(SystemClock.elapsedRealtime() - visibleStartTime), "");
            handleFragmentVisible(false);
            visibleStartTime = 0L;
        }
    }

    public void reportShowCount() {
        HashSet<Integer> roomIds = shownRoomIds;
        if (roomIds != null && !roomIds.isEmpty()) {
            UmsAgent.onEventWithTwoParams(null, "fx_classify_tab_nearby_show_count", "", "", String.valueOf(shownRoomIds.size()));
            shownRoomIds.clear();
        }
    }

    /**
     * Decides whether a new fix needs a reload. Coordinate mode reloads when the position changes,
     * and city mode reloads when the city code changes. When the list is visible the reload uses
     * the pull indicator, otherwise the skeleton.
     */
    private void onLocationUpdated(FxLocation.LocationInfo newLocation) {
        if (newLocation != null && refreshView != null) {
            FxLocation.LocationInfo oldLocation = location;
            boolean refreshVisible = false;
            boolean positionChanged;
            boolean cityChanged;
            if (oldLocation == null) {
                positionChanged = true;
                cityChanged = true;
            } else {
                float oldLatitude = oldLocation.latitude;
                float oldLongitude = location.longitude;
                // Floats are compared exactly, so any change in either coordinate counts as a
                // move. The first fix always counts as both a move and a city change.
                positionChanged = !(oldLatitude == newLocation.latitude && oldLongitude == newLocation.longitude);
                cityChanged = !TextUtils.equals(location.cityCode, newLocation.cityCode);
            }
            DebugLog.d("LocationFragment",
                    "\u5b9a\u4f4d\u6210\u529f\uff0c\u4f4d\u7f6e\u4fe1\u606f\u53d1\u751f\u53d8\u66f4: " + positionChanged);
            location = newLocation;
            // The first successful fix becomes the saved city when none has been chosen yet
            if (shouldSaveLocation && TabStyleHelper.getCurrentCategory() == null
                    && TabStyleHelper.getCurrentTabIndex() == 0 && location.latitude > 0.0F && location.longitude > 0.0F
                    && !TextUtils.isEmpty(location.cityCode)) {
                // Switches the saved tab to mode 1 with the fix's city, then copies the new values
                // into the fields. The flag makes this happen once per instance. With locationMode
                // now 1, the city-change branch below does the reload.
                TabStyleHelper.setCurrentTab(1, new ChainNode(location.cityCode, location.cityName));
                locationMode = TabStyleHelper.getCurrentTabIndex();
                cityFilter = TabStyleHelper.getCurrentCategoryId();
                provinceFilter = TabStyleHelper.getCurrentCategoryName();
                setCityLabel(provinceFilter);
                shouldSaveLocation = false;
            }
            // Visibility 0 is View.VISIBLE.
            if (refreshView.getVisibility() == 0) {
                refreshVisible = true;
            }
            if (positionChanged && locationMode == 0) {
                fetchNearbyList(refreshVisible, !refreshVisible);
            }
            if (cityChanged && locationMode == 1) {
                fetchNearbyList(refreshVisible, !refreshVisible);
            }
            CityPickerPopup popup = this.headerView;
            if (popup != null) {
                popup.setLocation(newLocation);
            }
        }
    }

    /**
     * Resets pageIndex to -1 so the next fetch starts again at page 0, even when page-keeping is
     * on.
     */
    final void scrollToTopAndRefresh() {
        recyclerView.scrollToPosition(0);
        pageIndex = -1;
        fetchNearbyList(true, false);
    }

    /**
     * Shows a rationale first, then asks the system. A grant starts locating. A denial shows the
     * settings dialog and the location-failure view.
     */
    final void requestLocationPermission() {
        DebugLog.d("LocationFragment", "\u8bf7\u6c42\u7528\u6237\u6388\u6743");
        LocationUtils.requestLocationPermissionRationale(this,
                new KGCommonRational.Builder(getActivity())
                .setTitleResId(com.zaltatro.common.R.string.comm_rational_location_ask)
                .setContentResId(com.zaltatro.common.R.string.comm_rational_loc_content_fx).setLocationResId(R.string.no)
                .build(), new Action() {
            @Override
            public void onAction(Object data) {
                onGranted((List) data);
            }

            public void onGranted(List<String> permissions) {
                DebugLog.d("LocationFragment", "\u7528\u6237\u6388\u6743");
                LocationFragment.this.startLocate();
            }
        }, new Action() {
            @Override
            public void onAction(Object data) {
                onDenied((List) data);
            }

            public void onDenied(List<String> permissions) {
                DebugLog.d("LocationFragment", "\u7528\u6237\u62d2\u7edd\u6388\u6743");
                LocationFragment.this.showPermissionDialog();
                LocationFragment.this.showLoadFailure(false);
            }
        }, "LocationFragment");
    }

    /**
     * Throttles locate requests. After a locate at 10,000 ms, a call at 13,000 ms is skipped and
     * one at 15,000 ms goes ahead, because 5,000 is not less than 5,000.
     */
    public void startLocate() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastLocateTime < 5000L) {
            return;
        }
        DebugLog.d("LocationFragment", "\u53d1\u8d77\u5b9a\u4f4d");
        lastLocateTime = now;
        LocationHelper.getInstance(getContext()).startLocate(locationListener, CellParams.of("LocationFragment"));
    }

    /**
     * Shortens a fixed set of names before showing them: four exact matches and two substring
     * matches. An empty name becomes a default that depends on isCityTab. When name sync is on,
     * the label is posted on EventBus.
     */
    final void setCityLabel(String city) {
        if (citySizer == null) {
            return;
        }
        if (TextUtils.isEmpty(city)) {
            if (isCityTab) {
                city = "\u540c\u57ce";
            } else {
                city = "\u9644\u8fd1";
            }
        } else if (city.equals("\u5317\u4eac\u5e02")) {
            city = "\u5317\u4eac";
        } else if (city.equals("\u5929\u6d25\u5e02")) {
            city = "\u5929\u6d25";
        } else if (city.equals("\u91cd\u5e86\u5e02")) {
            city = "\u91cd\u5e86";
        } else if (city.equals("\u4e0a\u6d77\u5e02")) {
            city = "\u4e0a\u6d77";
        } else if (city.contains("\u9999\u6e2f")) {
            city = "\u9999\u6e2f";
        } else if (city.contains("\u6fb3\u95e8")) {
            city = "\u6fb3\u95e8";
        }
        citySizer.setLabel(city);
        if (HostConfig.isNearbyTabNameSyncEnabled()) {
            EventBus.getDefault().post(new CityLabelEvent(2, city));
        }
        // Tag labels show only when the label equals the located city name, or the default label
        // when no name is known. Cards in another city then omit them.
        if (isCityTab && this.nearbyAdapter != null) {
            FxLocation.LocationInfo info = location;
            String locatedCity;
            if (info != null) {
                locatedCity = info.cityName;
            } else {
                locatedCity = "\u540c\u57ce";
            }
            String localCity = TextUtils.isEmpty(locatedCity) ? "\u540c\u57ce" : locatedCity;
            this.nearbyAdapter.setShowTagLabels(localCity.equals(city));
        }
    }

    /**
     * When the tab is left and data isn't kept, only the attached adapter is cleared. needsRefresh
     * is set only if it held rooms, so the next visible event reloads.
     */
    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        if (!keepDataWhenUnselected && !contentRoot) {
            RecyclerView list = this.recyclerView;
            if (list != null) {
                RecyclerView.Adapter adapter = list.getAdapter();
                NearbyRoomAdapter nearby = this.nearbyAdapter;
                if (adapter == nearby && !nearby.isRoomListEmpty()) {
                    this.nearbyAdapter.clearRooms();
                    needsRefresh = true;
                    DebugLog.i("mingyurefresh", "near set empty");
                } else {
                    RecyclerView.Adapter currentAdapter = this.recyclerView.getAdapter();
                    RoomListAdapter city = this.cityAdapter;
                    if (currentAdapter == city && !city.isRoomListEmpty()) {
                        this.cityAdapter.clearRooms();
                        needsRefresh = true;
                        DebugLog.i("mingyurefresh", "city set empty");
                    }
                }
            }
        }
    }

    /**
     * Hiding the page hides the state tracker and stops the city popup's loading display.
     * onPageShown turns both back on according to real visibility.
     */
    @Override
    public void onPageHidden() {
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.setVisible(false);
        }
        CityPickerPopup popup = this.headerView;
        if (popup != null) {
            popup.setLoading(false);
        }
    }

    @Override
    public void onPageShown() {
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.setVisible(isPageVisible());
        }
        CityPickerPopup popup = this.headerView;
        if (popup != null) {
            popup.setLoading(isPageVisible());
        }
    }

    @Override
    public void onSkinRefresh() {
        updateHeaderSkin();
    }

    /**
     * Re-tapping the visible tab reloads. An empty list gets the skeleton. A filled one scrolls to
     * the top first, through whichever layout manager exists, then pull-refreshes.
     */
    @Override
    public void onTabReselected() {
        if (isAlive() && !isDetached() && contentRoot) {
            RecyclerView list = this.recyclerView;
            if (list != null && this.nearbyAdapter != null && cityAdapter != null) {
                RecyclerView.Adapter adapter = list.getAdapter();
                NearbyRoomAdapter nearby = this.nearbyAdapter;
                if (adapter == nearby ? nearby.isRoomListEmpty() : cityAdapter.isRoomListEmpty()) {
                    fetchNearbyList(false, true);
                } else {
                    StaggeredGridLayoutManager staggered = this.staggeredLayoutManager;
                    if (staggered != null) {
                        staggered.scrollToPositionWithOffset(0, 0);
                    }
                    GridLayoutManager grid = gridLayoutManager;
                    if (grid != null) {
                        grid.scrollToPositionWithOffset(0, 0);
                    }
                    fetchNearbyList(true, false);
                }
            }
        }
    }

    /**
     * Unregisters the location listener and releases the PK helper. It also drops every pending
     * handler message, so no exposure or PK callback runs after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            LocationHelper.getInstance(getContext()).removeListener(locationListener);
        }
        PkStateHelper helper = dataHelper;
        if (helper != null) {
            helper.release();
        }
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopDataCollection();
        NearbyTimerHelper timerHelper = nearbyHelper;
        if (timerHelper != null) {
            timerHelper.stop();
        }
        dismissPermissionDialog();
    }

    /**
     * Starts a first-page style load. requesting is set here and cleared only by the request
     * callbacks or their early-exit paths. onFragmentResume runs only when a request was really
     * issued.
     */
    private void fetchNearbyList(boolean showRefreshing, boolean showLoading) {
        boolean started = true;
        requesting = true;
        if (showRefreshing) {
            refreshView.onRefreshing();
        }
        if (showLoading) {
            showLoadingState();
        }
        if (isCityTab) {
            // With page keeping on, each refresh asks for the next page while more pages exist
            if (keepPageOnRefresh) {
                int page = this.pageIndex;
                if (page == -1) {
                    this.pageIndex = 0;
                    hasNextPage = true;
                } else if (hasNextPage) {
                    this.pageIndex = page + 1;
                } else {
                    this.pageIndex = 0;
                    hasNextPage = true;
                }
            } else {
                this.pageIndex = 0;
                hasNextPage = true;
            }
            if (!requestNearbyList(this.pageIndex, true)) {
                started = false;
            }
        } else {
            // Outside the city tab a refresh always starts at page 0. hasNextPage stays false
            // until the response says otherwise.
            this.pageIndex = 0;
            hasNextPage = false;
            int mode = this.locationMode;
            if (mode == 0 ? !requestNearbyList(this.pageIndex, true) : mode == 4 ? !requestProvinceList(this.pageIndex) : !requestCityList(this.pageIndex)) {
                started = false;
            }
        }
        if (started) {
            onFragmentResume(showRefreshing, false, this);
        }
    }

    /**
     * Asks for the page after pageIndex. The index moves before the request, so a nearby failure
     * must step it back.
     */
    private void loadMore() {
        if (loadMoreDisabled) {
            return;
        }
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        pageIndex++;
        if (isCityTab) {
            requestNearbyList(pageIndex, false);
        } else {
            int mode = this.locationMode;
            if (mode == 0) {
                requestNearbyList(pageIndex, false);
            } else if (mode == 4) {
                requestProvinceList(pageIndex);
            } else {
                requestCityList(pageIndex);
            }
        }
    }

    /**
     * Builds a request with the current filters and location. enterRoom attaches it to the room
     * entity so the room screen can fetch further pages. It returns null in coordinate mode with
     * no fix.
     */
    private MediaRequest buildRequestProtocol() {
        if (isCityTab) {
            NearbyRoomRequest request = new NearbyRoomRequest(KGApplication.getContext(), isCityTab);
            FxLocation.LocationInfo info = location;
            if (info != null) {
                request.setLatitude(info.latitude);
                request.setLongitude(location.longitude);
            }
            request.setSex(sortType);
            request.setNewUserOnly(filterEnabled);
            request.setGaodeCode(cityFilter);
            return request;
        }
        int mode = this.locationMode;
        if (mode == 0) {
            NearbyRoomRequest request = new NearbyRoomRequest(KGApplication.getContext(), isCityTab);
            if (location != null) {
                request.setNewUserOnly(filterEnabled);
                request.setLatitude(location.latitude);
                request.setLongitude(location.longitude);
                request.setSex(sortType);
                return request;
            }
            return null;
        }
        if (mode == 4) {
            ProvinceLiveListRequest request = new ProvinceLiveListRequest(KGApplication.getContext());
            request.setProvince(LocationHelper.getProvince());
            request.setLatitude((float) LocationHelper.getLatitude());
            request.setLongitude((float) LocationHelper.getLongitude());
            request.setSex(sortType);
            request.setIsNew(filterEnabled);
            request.setCityCode(cityFilter);
            return request;
        }
        CityLiveListRequest request = new CityLiveListRequest(KGApplication.getContext());
        request.setSameCityMode(true);
        request.setCityCode(cityFilter);
        request.setCityName(provinceFilter);
        request.setSortType(sortType);
        request.setNewbieOnly(filterEnabled);
        request.setLongitude(LocationHelper.getLongitude());
        request.setLatitude(LocationHelper.getLatitude());
        return request;
    }

    private boolean isFirstPage() {
        return pageIndex == 0;
    }

    /**
     * Compares against locationMode: 0 is coordinate mode and 4 is province mode.
     */
    final boolean isMode(int mode) {
        return locationMode == mode;
    }

    /**
     * Requests 80 rooms. Without a network it ends the request at once, shows an error only if
     * nothing is loaded, and returns false so fetchNearbyList skips its resume call.
     */
    private boolean requestNearbyList(int page, boolean firstLoad) {
        DebugLog.d("LocationFragment", "\u8bf7\u6c42\u9644\u8fd1\u5217\u8868");
        if (!DisplayUtils.checkNetwork(getActivity(), false)) {
            onFragmentResume(false, false, this);
            resetRequestState();
            if (nearbyAdapter.getItemCount() == 0) {
                showErrorState();
            }
            if (isFirstPage()) {
                refreshView.onRefreshComplete();
            }
            showMessage(getResources().getString(R.string.c2a));
            reportApmFailure("E1", String.valueOf(100000));
            return false;
        }
        NearbyRoomRequest request = new NearbyRoomRequest(getContext(), isCityTab);
        FxLocation.LocationInfo info = location;
        float longitude;
        float latitude;
        if (info != null) {
            longitude = info.longitude;
            latitude = location.latitude;
        } else {
            longitude = 0.0F;
            latitude = 0.0F;
        }
        // Precedence groups this as: city tab with a city filter, OR both coordinates non-zero, OR
        // any page after the first. So a city-tab request with a city code goes ahead at 0,0 when
        // there is no fix.
        if (isCityTab && !TextUtils.isEmpty(cityFilter) || longitude != 0.0F && latitude != 0.0F || !isFirstPage()) {
            request.requestNearby(page, 80, longitude, latitude, sortType, filterEnabled, cityFilter, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    onListLoaded((SRoomNearbyList) data);
                }

                public void onListLoaded(SRoomNearbyList result) {
                    // The response may arrive after the fragment is gone, so nothing is touched
                    // then.
                    if (!LocationFragment.this.isAlive()) {
                        return;
                    }
                    LocationFragment.this.onLeave();
                    LocationFragment.this.onRequestFinished(firstLoad);
                    // Outside the city tab, a response that comes after the user left coordinate
                    // mode is dropped. It still clears the request flags.
                    if (!LocationFragment.this.isCityTab && !LocationFragment.this.isMode(0)) {
                        return;
                    }
                    if (firstLoad) {
                        LocationFragment.this.reportApmSuccess();
                    }
                    // hasNextPage follows the server even for an empty page, so an empty last page
                    // stops further loading.
                    LocationFragment.this.hasNextPage = result.hasNextPage == 1;
                    if (result.list != null && !result.list.isEmpty()) {
                        LocationFragment.this.hasNextPage = result.hasNextPage == 1;
                        if (!LocationFragment.this.isCityTab) {
                            int paddingLeft = LocationFragment.this.recyclerView.getPaddingLeft();
                            int paddingRight = LocationFragment.this.recyclerView.getPaddingRight();
                            LocationFragment.this.recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
                        }
                        if (LocationFragment.this.recyclerView.getAdapter() != LocationFragment.this.nearbyAdapter) {
                            LocationFragment.this.recyclerView.setAdapter(LocationFragment.this.nearbyAdapter);
                        }
                        // Page 0 replaces the list. removeDuplicates then checks the new page
                        // against what is left.
                        if (page == 0) {
                            LocationFragment.this.nearbyAdapter.clearRooms();
                        }
                        List<RoomInfo> loadedRooms = LocationFragment.this.nearbyAdapter.getRooms();
                        LocationFragment.this.removeDuplicates(loadedRooms, result.list);
                        if (LocationFragment.this.isCityTab) {
                            // In the city tab, refresh results are put at the top, while load-more
                            // results are appended with the footer kept.
                            if (firstLoad) {
                                LocationFragment.this.nearbyAdapter.insertRooms(0, result.list);
                            } else {
                                LocationFragment.this.nearbyAdapter.appendRooms(result.list, true);
                            }
                        } else {
                            LocationFragment.this.nearbyAdapter.appendRooms(result.list, LocationFragment.this.hasNextPage);
                        }
                        if (firstLoad) {
                            LocationFragment.this.showContentState();
                            if (LocationFragment.this.dataHelper != null) {
                                LocationFragment.this.dataHelper.startPolling();
                            }
                            LocationFragment.this.scheduleExposureReport();
                            LocationFragment.this.scheduleRoomExposure(0L);
                        }
                        return;
                    }
                    // An empty first load shows the empty view. An empty later page leaves the
                    // current list alone.
                    if (firstLoad) {
                        LocationFragment.this.showEmptyState();
                    }
                }

                @Override
                public void onFail(int errorCode, String message) {
                    if (!LocationFragment.this.isAlive()) {
                        return;
                    }
                    LocationFragment.this.onRequestFinished(firstLoad);
                    boolean cityTab = LocationFragment.this.isCityTab;
                    boolean restricted = false;
                    if (!cityTab && !LocationFragment.this.isMode(0)) {
                        return;
                    }
                    if (errorCode == 1100008) {
                        restricted = true;
                    }
                    if (firstLoad) {
                        LocationFragment.this.reportApmFailure(request.getErrorType(), String.valueOf(errorCode));
                        if (LocationFragment.this.nearbyAdapter.getItemCount() == 0 && !restricted) {
                            LocationFragment.this.showErrorState();
                        }
                        if (LocationFragment.this.refreshView != null) {
                            LocationFragment.this.refreshView.onRefreshComplete();
                        }
                    }
                    // Steps the page back so the next request asks for the same page again. This
                    // happens on both first and later loads.
                    LocationFragment.this.pageIndex--;
                    if (LocationFragment.this.nearbyAdapter != null && LocationFragment.this.nearbyAdapter.getItemCount() != 0) {
                        LocationFragment.this.onLeave();
                    }
                    if (restricted) {
                        if (LocationFragment.this.nearbyAdapter != null) {
                            LocationFragment.this.nearbyAdapter.clearRooms();
                        }
                        LocationFragment.this.showRestrictedState(message);
                        LocationFragment.this.onLeave();
                    }
                }
            });
            return true;
        }
        // Reached in coordinate mode with no usable fix on the first page. The list is cleared and
        // the location failure is shown, with the retry or settings action chosen by the
        // permission state.
        DebugLog.d("LocationFragment", "\u6ca1\u6709\u5b9a\u4f4d\u4fe1\u606f");
        nearbyAdapter.clearRooms();
        showLoadFailure(LocationUtils.hasLocationPermission(this));
        reportApmFailure("E4", "103");
        onRequestFinished(firstLoad);
        return false;
    }

    /**
     * Clears both busy flags but leaves loadMoreDisabled alone; onRequestFinished re-enables it
     * after a first load.
     */
    private void resetRequestState() {
        requesting = false;
        loadingMore = false;
    }

    /**
     * A first load clears both flags and allows load-more again. A later page clears only its own
     * flag, so a refresh that is still running stays marked.
     */
    private void onRequestFinished(boolean firstLoad) {
        if (firstLoad) {
            loadMoreDisabled = false;
            resetRequestState();
        } else {
            loadingMore = false;
        }
    }

    /**
     * Requests 80 rooms of the city list with the saved city code and name, sort, filter and
     * LocationHelper's coordinates.
     */
    private boolean requestCityList(int page) {
        if (!DisplayUtils.checkNetwork(getActivity(), false)) {
            onFragmentResume(false, false, this);
            resetRequestState();
            if (cityAdapter.getItemCount() == 0) {
                showErrorState();
            }
            if (isFirstPage()) {
                refreshView.onRefreshComplete();
            }
            showMessage(getResources().getString(R.string.c2a));
            reportApmFailure("E1", String.valueOf(100000));
            return false;
        }
        CityLiveListRequest request = new CityLiveListRequest(getContext());
        request.request(cityFilter, provinceFilter, page, 80, sortType, filterEnabled, LocationHelper.getLongitude(), LocationHelper.getLatitude(),
                new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onListLoaded((CityWideList) data);
            }

            public void onListLoaded(CityWideList result) {
                if (!LocationFragment.this.isAlive()) {
                    return;
                }
                LocationFragment.this.onLeave();
                LocationFragment fragment = LocationFragment.this;
                fragment.onRequestFinished(fragment.isFirstPage());
                // The result is applied only when the fragment is still in a city mode, neither 0
                // nor 4. The first-page check uses pageIndex because the callback does not keep
                // the requested page.
                if (!LocationFragment.this.isMode(0) && !LocationFragment.this.isMode(4)) {
                    if (LocationFragment.this.isFirstPage()) {
                        LocationFragment.this.reportApmSuccess();
                    }
                    if (result != null && !result.isEmpty()) {
                        LocationFragment.this.hasNextPage = result.hasNextPage();
                        int paddingLeft = LocationFragment.this.recyclerView.getPaddingLeft();
                        int paddingRight = LocationFragment.this.recyclerView.getPaddingRight();
                        LocationFragment.this.recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
                        if (LocationFragment.this.recyclerView.getAdapter() != LocationFragment.this.cityAdapter) {
                            LocationFragment.this.recyclerView.setAdapter(LocationFragment.this.cityAdapter);
                        }
                        if (LocationFragment.this.isFirstPage()) {
                            LocationFragment.this.cityAdapter.clearRooms();
                        }
                        // Rooms from both the city and province parts are split by status. Status
                        // 0 goes to the second group and any other status to the first. Each group
                        // is checked for duplicates against the matching group already in the
                        // adapter.
                        List<RoomInfo> liveRooms = new ArrayList<>();
                        List<RoomInfo> offlineRooms = new ArrayList<>();
                        if (result.getCityList() != null) {
                            for (RoomInfo info : result.getCityList()) {
                                if (info == null) {
                                    continue;
                                }
                                if (info.getStatus() != 0) {
                                    liveRooms.add(info);
                                    continue;
                                }
                                offlineRooms.add(info);
                            }
                        }
                        if (result.getProvinceList() != null) {
                            for (RoomInfo info : result.getProvinceList()) {
                                if (info == null) {
                                    continue;
                                }
                                if (info.getStatus() != 0) {
                                    liveRooms.add(info);
                                    continue;
                                }
                                offlineRooms.add(info);
                            }
                        }
                        List<RoomInfo> loadedLiveRooms = LocationFragment.this.cityAdapter.getFirstPageRooms();
                        List<RoomInfo> loadedOfflineRooms = LocationFragment.this.cityAdapter.getSecondPageRooms();
                        LocationFragment.this.removeDuplicates(loadedLiveRooms, liveRooms);
                        LocationFragment.this.removeDuplicates(loadedOfflineRooms, offlineRooms);
                        LocationFragment.this.cityAdapter.appendRooms(liveRooms, offlineRooms, LocationFragment.this.hasNextPage);
                        if (LocationFragment.this.isFirstPage()) {
                            LocationFragment.this.showContentState();
                            if (LocationFragment.this.dataHelper != null) {
                                LocationFragment.this.dataHelper.startPolling();
                            }
                            LocationFragment.this.startDataCollection();
                            LocationFragment.this.scheduleExposureReport();
                            LocationFragment.this.scheduleRoomExposure(0L);
                        }
                        return;
                    }
                    if (LocationFragment.this.isFirstPage()) {
                        LocationFragment.this.showEmptyState();
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                if (!LocationFragment.this.isAlive()) {
                    return;
                }
                LocationFragment fragment = LocationFragment.this;
                fragment.onRequestFinished(fragment.isFirstPage());
                boolean restricted = false;
                if (!LocationFragment.this.isMode(0) && !LocationFragment.this.isMode(4)) {
                    if (errorCode == 1100008) {
                        restricted = true;
                    }
                    if (LocationFragment.this.isFirstPage()) {
                        LocationFragment.this.reportApmFailure(request.getErrorType(), String.valueOf(errorCode));
                        if (LocationFragment.this.cityAdapter.getItemCount() == 0 && !restricted) {
                            LocationFragment.this.showErrorState();
                        }
                        if (LocationFragment.this.refreshView != null) {
                            LocationFragment.this.refreshView.onRefreshComplete();
                        }
                    }
                    if (restricted) {
                        if (LocationFragment.this.cityAdapter != null) {
                            LocationFragment.this.cityAdapter.clearRooms();
                        }
                        LocationFragment.this.showRestrictedState(message);
                        LocationFragment.this.onLeave();
                    }
                }
            }
        });
        return true;
    }

    /**
     * Requests 80 rooms of the province list for LocationHelper's province, with the city code as
     * a filter. As with the city list, the result is applied only if the mode is still 4.
     */
    private boolean requestProvinceList(int page) {
        if (!DisplayUtils.checkNetwork(getActivity(), false)) {
            resetRequestState();
            onFragmentResume(false, false, this);
            if (cityAdapter.getItemCount() == 0) {
                showErrorState();
            }
            if (isFirstPage()) {
                refreshView.onRefreshComplete();
            }
            showMessage(getResources().getString(R.string.c2a));
            reportApmFailure("E1", String.valueOf(100000));
            return false;
        }
        ProvinceLiveListRequest request = new ProvinceLiveListRequest(getContext());
        request.requestLiveList(LocationHelper.getProvince(), page, 80, 0, cityFilter, 0, sortType, filterEnabled, (float) LocationHelper.getLongitude(), (float) LocationHelper.getLatitude(),
                new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onListLoaded((ProvinceWideList) data);
            }

            public void onListLoaded(ProvinceWideList result) {
                if (!LocationFragment.this.isAlive()) {
                    return;
                }
                LocationFragment.this.onLeave();
                LocationFragment fragment = LocationFragment.this;
                fragment.onRequestFinished(fragment.isFirstPage());
                if (!LocationFragment.this.isMode(4)) {
                    return;
                }
                if (LocationFragment.this.isFirstPage()) {
                    LocationFragment.this.reportApmSuccess();
                }
                if (result != null && !result.isEmpty()) {
                    LocationFragment.this.hasNextPage = result.hasNextPage();
                    int paddingLeft = LocationFragment.this.recyclerView.getPaddingLeft();
                    int paddingRight = LocationFragment.this.recyclerView.getPaddingRight();
                    LocationFragment.this.recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
                    if (LocationFragment.this.recyclerView.getAdapter() != LocationFragment.this.cityAdapter) {
                        LocationFragment.this.recyclerView.setAdapter(LocationFragment.this.cityAdapter);
                    }
                    // Page 0 replaces the list. Province pages skip duplicate removal, so repeated
                    // rooms across pages are kept.
                    if (page == 0) {
                        LocationFragment.this.cityAdapter.clearRooms();
                    }
                    List<RoomInfo> liveRooms = new ArrayList<>();
                    List<RoomInfo> offlineRooms = new ArrayList<>();
                    if (result.getList() != null) {
                        for (RoomInfo info : result.getList()) {
                            if (info == null) {
                                continue;
                            }
                            if (info.getStatus() != 0) {
                                liveRooms.add(info);
                                continue;
                            }
                            offlineRooms.add(info);
                        }
                    }
                    LocationFragment.this.cityAdapter.appendRooms(liveRooms, offlineRooms, LocationFragment.this.hasNextPage);
                    if (LocationFragment.this.isFirstPage() && LocationFragment.this.dataHelper != null) {
                        LocationFragment.this.dataHelper.startPolling();
                    }
                    if (LocationFragment.this.isFirstPage()) {
                        LocationFragment.this.showContentState();
                        if (LocationFragment.this.dataHelper != null) {
                            LocationFragment.this.dataHelper.startPolling();
                        }
                        LocationFragment.this.startDataCollection();
                        LocationFragment.this.scheduleExposureReport();
                        LocationFragment.this.scheduleRoomExposure(0L);
                    }
                    return;
                }
                if (LocationFragment.this.isFirstPage()) {
                    LocationFragment.this.showEmptyState();
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                if (!LocationFragment.this.isAlive()) {
                    return;
                }
                LocationFragment fragment = LocationFragment.this;
                fragment.onRequestFinished(fragment.isFirstPage());
                if (!LocationFragment.this.isMode(4)) {
                    return;
                }
                boolean restricted;
                if (errorCode == 1100008) {
                    restricted = true;
                } else {
                    restricted = false;
                }
                if (LocationFragment.this.isFirstPage()) {
                    // Province failures report the request's error text as the APM error type. The
                    // other paths use getErrorType.
                    LocationFragment.this.reportApmFailure(request.getErrorText(), String.valueOf(errorCode));
                    if (LocationFragment.this.cityAdapter.getItemCount() == 0 && !restricted) {
                        LocationFragment.this.showErrorState();
                    }
                    if (LocationFragment.this.refreshView != null) {
                        LocationFragment.this.refreshView.onRefreshComplete();
                    }
                }
                if (restricted) {
                    if (LocationFragment.this.cityAdapter != null) {
                        LocationFragment.this.cityAdapter.clearRooms();
                    }
                    LocationFragment.this.showRestrictedState(message);
                    LocationFragment.this.onLeave();
                }
            }
        });
        return true;
    }

    // Drops incoming rooms that already appear among the last 100 loaded ones
    private void removeDuplicates(List<RoomInfo> loaded, List<RoomInfo> incoming) {
        // Depends on RoomInfo's equals and hashCode. Adding each incoming room to the set also
        // drops repeats inside the incoming page. With 250 loaded rooms, only indexes 150..249 are
        // checked, so a repeat of an older room survives.
        if (incoming != null && !incoming.isEmpty() && loaded != null && !loaded.isEmpty()) {
            int size = loaded.size();
            int start = size <= 100 ? 0 : size - 100;
            HashSet<RoomInfo> recentRooms = new HashSet<>(loaded.subList(start, size));
            Iterator<RoomInfo> iterator = incoming.iterator();
            while (iterator.hasNext()) {
                if (!recentRooms.add(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The five state methods each set the same layers: skeleton container, skeleton animation,
     * empty-state view and list. Only this one and showContentState leave the skeleton visible or
     * the list shown.
     */
    private void showLoadingState() {
        View loadingLayout = this.emptyLayout;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        ShapeLoadingHelper animator = this.loadingAnimator;
        if (animator != null) {
            animator.show();
        }
        PullToRefreshRecyclerView refresh = this.refreshView;
        if (refresh != null) {
            refresh.setVisibility(View.GONE);
        }
        EmptyStateView stateEmptyView = emptyView;
        if (stateEmptyView != null) {
            stateEmptyView.hide();
        }
    }

    /**
     * Ends any pull indicator before hiding the list, so the header doesn't stay stuck in
     * refreshing.
     */
    private void showEmptyState() {
        PullToRefreshRecyclerView refresh = this.refreshView;
        if (refresh != null) {
            refresh.onRefreshComplete();
        }
        View loadingLayout = this.emptyLayout;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        ShapeLoadingHelper animator = this.loadingAnimator;
        if (animator != null) {
            animator.hide();
        }
        EmptyStateView stateEmptyView = emptyView;
        if (stateEmptyView != null) {
            stateEmptyView.showEmpty();
        }
        PullToRefreshRecyclerView refresh1 = this.refreshView;
        if (refresh1 != null) {
            refresh1.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other hiding states, this one doesn't end the pull indicator; the request paths
     * call onRefreshComplete themselves where needed.
     */
    private void showErrorState() {
        View loadingLayout = this.emptyLayout;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        ShapeLoadingHelper animator = this.loadingAnimator;
        if (animator != null) {
            animator.hide();
        }
        EmptyStateView stateEmptyView = emptyView;
        if (stateEmptyView != null) {
            stateEmptyView.showNetworkError();
        }
        PullToRefreshRecyclerView refresh = this.refreshView;
        if (refresh != null) {
            refresh.setVisibility(View.GONE);
        }
    }

    private void showRestrictedState(String message) {
        PullToRefreshRecyclerView refresh = this.refreshView;
        if (refresh != null) {
            refresh.onRefreshComplete();
        }
        View loadingLayout = this.emptyLayout;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        ShapeLoadingHelper animator = this.loadingAnimator;
        if (animator != null) {
            animator.hide();
        }
        EmptyStateView stateEmptyView = emptyView;
        if (stateEmptyView != null) {
            stateEmptyView.showServerError(message);
        }
        PullToRefreshRecyclerView refresh1 = this.refreshView;
        if (refresh1 != null) {
            refresh1.setVisibility(View.GONE);
        }
    }

    /**
     * The flag picks which location-failure view the empty-state view shows. Its secondary action
     * then either locates or asks for permission.
     */
    private void showLoadFailure(boolean hasPermission) {
        PullToRefreshRecyclerView refresh = this.refreshView;
        if (refresh != null) {
            refresh.onRefreshComplete();
        }
        View loadingLayout = this.emptyLayout;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        ShapeLoadingHelper animator = this.loadingAnimator;
        if (animator != null) {
            animator.hide();
        }
        EmptyStateView stateEmptyView = emptyView;
        if (stateEmptyView != null) {
            stateEmptyView.showLocationError(hasPermission);
        }
        PullToRefreshRecyclerView refresh1 = this.refreshView;
        if (refresh1 != null) {
            refresh1.setVisibility(View.GONE);
        }
    }

    private void showContentState() {
        PullToRefreshRecyclerView refresh = this.refreshView;
        if (refresh != null) {
            refresh.onRefreshComplete();
        }
        View loadingLayout = this.emptyLayout;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        EmptyStateView stateEmptyView = emptyView;
        if (stateEmptyView != null) {
            stateEmptyView.hide();
        }
        PullToRefreshRecyclerView refresh1 = this.refreshView;
        if (refresh1 != null) {
            refresh1.setVisibility(View.VISIBLE);
        }
        ShapeLoadingHelper animator = this.loadingAnimator;
        if (animator != null) {
            animator.hide();
        }
    }

    /**
     * Only itemType 2 entries are copied, so indexes in the result don't match adapter positions.
     * An empty or null input gives null, not an empty list.
     */
    private ArrayList<OpusInfo> toOpusList(List<RoomInfo> rooms) {
        if (rooms != null && rooms.size() > 0) {
            ArrayList<OpusInfo> opusList = new ArrayList<>();
            for (RoomInfo info : rooms) {
                if (info.itemType == 2) {
                    OpusInfo opus = new OpusInfo();
                    opus.b_link = info.bLink;
                    opus.link = info.link;
                    opus.id = info.id;
                    opus.song = info.songName;
                    opus.likes = info.likes;
                    opus.views = info.views;
                    opus.img = info.img;
                    opus.user_id = info.userId;
                    opus.nick_name = info.nickName;
                    opus.gif = info.gif;
                    opus.setListCover(info.listCover);
                    opus.gif_cover = info.gifUrl;
                    opus.title = info.title;
                    opus.topic_id = info.topicId;
                    opus.topic_title = info.topicTitle;
                    opus.kugou_id = info.kugouId;
                    opus.song_cover = info.songCover;
                    opus.status = info.status;
                    opus.audio_id = info.audioId;
                    opus.hash = info.hash;
                    opus.star_status = info.starStatus;
                    opus.user_audio_id = info.userAudioId;
                    opusList.add(opus);
                }
            }
            return opusList;
        }
        return null;
    }

    /**
     * Finds the tapped video's index among the videos only. With adapter items [room, video A,
     * room, video B], tapping B sends [A, B] with position 1. An id that isn't found falls back to
     * 0.
     */
    public void openVideoPage(int position, RoomInfo roomInfo) {
        if (roomInfo != null) {
            ArrayList<OpusInfo> videos = toOpusList(nearbyAdapter.getRooms());
            if (videos != null && videos.size() > 0) {
                int videoPosition = 0;
                for (int i = 0; i < videos.size(); i++) {
                    OpusInfo opus = videos.get(i);
                    if (!TextUtils.isEmpty(roomInfo.id) && roomInfo.id.equals(opus.id)) {
                        videoPosition = i;
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 53);
                bundle.putParcelableArrayList("key.videos.list", videos);
                bundle.putInt("key.position", videoPosition);
                bundle.putString("key.useropus.sv.last.time", "");
                bundle.putString("key.useropus.mvid", "");
                bundle.putString("key.useropus.climaxid", "");
                bundle.putLong("key.userid.code", roomInfo.userId);
                bundle.putLong("key.kugouid.code", roomInfo.kugouId);
                LiveListNavigator.startShortVideoPlayerActivity(getActivity(), bundle);
                reportVideoClick(roomInfo, position);
                return;
            }
        }
    }

    /**
     * Hands the room screen a window of rooms around the tapped one: up to 40 before and 40 after,
     * rooms only. Position 100 scans indexes 60..139. It also passes the current page, hasNextPage
     * and a fresh request, so the room screen can keep paging.
     */
    private void enterRoom(RoomInfo room, int position, List<RoomInfo> rooms) {
        ArrayList nearbyRooms = new ArrayList<>();
        if (rooms != null) {
            int index;
            if (position <= 40) {
                index = 0;
            } else {
                index = position - 40;
            }
            int end = position + 40;
            int size = rooms.size();
            for (; index < size && index < end; index++) {
                RoomInfo info = rooms.get(index);
                if (info.itemType == 1) {
                    nearbyRooms.add(info);
                    int roomId = info.roomId;
                    int clickedRoomId = room.roomId;
                }
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("p1", String.valueOf(position));
        map.put("aid", String.valueOf(room.userId));
        map.put("rid", String.valueOf(room.roomId));
        RoomExposureHelper.addTagParams(map, room.tags, room.label);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        boolean inPk;
        PKStateEntity pkState;
        // PK state is read from the attached adapter's map. The PK flag is passed to the room
        // builder and the state to the right-icon list.
        if (adapter == cityAdapter) {
            inPk = ((RoomListAdapter) adapter).isPk(room.roomId);
            pkState = cityAdapter.getPkStates().get(room.roomId);
        } else if (adapter == nearbyAdapter) {
            inPk = ((NearbyRoomAdapter) adapter).isPkAt(room.roomId);
            pkState = nearbyAdapter.getPkStates().get(room.roomId);
        } else {
            pkState = null;
            inPk = false;
        }
        reportRoomClick(room, position);
        UmsAgent.onEventWithMapParams(getContext(), "fx_classify_tab_user_enter_room_nearby", null, map);
        Source source = Source.KAN_CLASS;
        // The shared Source.KAN_CLASS value gets tab type 1 in the city tab and 7 otherwise,
        // before each entry.
        if (isCityTab) {
            source.setTabType(1);
        } else {
            source.setTabType(7);
        }
        PKStateEntity clickedPkState = pkState;
        boolean clickedInPk = inPk;
        // Runs once the media module is available. If the list entity can't be created, nothing
        // opens.
        FanxingMediaWrapper.getInstance().execute(new Action1() {
            @Override
            public void call(Object module) {
                onModuleReady((IFanxingMediaModule) module);
            }

            public void onModuleReady(IFanxingMediaModule module) {
                ILiveRoomListEntity listEntity = RoomListConverter.createLiveRoomListEntity();
                if (listEntity == null) {
                    return;
                }
                listEntity.setLiveRoomLists(RoomListConverter.convertRoomInfos((List) nearbyRooms, (long) room.roomId));
                listEntity.setCurrentPositionRoom(room.roomId);
                listEntity.setPageSize(80);
                listEntity.setCurrentPage(LocationFragment.this.pageIndex);
                listEntity.setHasNextPage(LocationFragment.this.hasNextPage);
                listEntity.setRequestProtocol(LocationFragment.this.buildRequestProtocol());
                listEntity.setIsFeatureItem(false);
                listEntity.setBiCategoryId(String.valueOf(LocationFragment.this.categoryId));
                listEntity.setLeftTagNameList(RoomBiReporter.getRoomTags(room));
                listEntity.setRightIconList(RoomBiReporter.buildRoomRightIcons(room, clickedPkState));
                listEntity.setListPageType(LocationFragment.this.getListPageType());
                listEntity.setEnterRoomPosition(position);
                LiveRoomEnterBuilder.obtain().setSource(source).setImgPath(room.getImgPath()).setKugouId(room.kugouId).setRoomIdFromInt(room.getRoomId())
                        .setSongName(room.getSongName()).setLiveRoomType(LiveRoomType.PC).setClassifyId(LocationFragment.this.categoryId).setRoomEntity(listEntity).setHasPkIcon(clickedInPk)
                        .enter(LocationFragment.this.getActivity());
            }
        }, new SimpleErrorAction1());
    }

    /**
     * Opens the user page of userId with the current user's id, no menu and tab index 2 selected.
     */
    private void openUserHome(AbsFrameworkFragment fragment, long userId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_has_menu", false);
        bundle.putLong("cur_user_id", GlobalUser.getKugouUserId());
        bundle.putLong("target_user_id", userId);
        bundle.putInt("KEY_TAB_SELECTED_INDEX", 2);
        ActivityRouter.getInstance().startFragment(this, 364476874, bundle);
    }

    /**
     * Asks the attached adapter for its room ids in the range. If neither adapter is attached, the
     * result is null.
     */
    private List<Integer> getRoomIdsInRange(int start, int end) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == cityAdapter) {
            return ((RoomListAdapter) adapter).getRoomIds(start, end);
        }
        if (adapter == nearbyAdapter) {
            return ((NearbyRoomAdapter) adapter).getRoomIdsInRange(start, end);
        }
        return null;
    }

    /**
     * Called for handler message 29. It stores the new PK states in the attached adapter, then
     * asks PkStateHelper for the next round. This round covers exactly the visible range, without
     * the 30-item margin used by roomIdProvider.
     */
    private void onPkStatesLoaded(List<PKStateEntity> states) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        Map<Integer, PKStateEntity> pkStates;
        if (adapter == cityAdapter) {
            RoomListAdapter city = (RoomListAdapter) adapter;
            city.updatePkStates(states);
            pkStates = city.getPkStates();
        } else if (adapter == nearbyAdapter) {
            NearbyRoomAdapter nearby = (NearbyRoomAdapter) adapter;
            nearby.updatePkStates(states);
            pkStates = nearby.getPkStates();
        } else {
            pkStates = null;
        }
        if (isCityTab) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null && dataHelper != null) {
                if (lastItemPositions == null) {
                    lastItemPositions = new int[layoutManager.getSpanCount()];
                }
                if (firstItemPositions == null) {
                    firstItemPositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findFirstVisibleItemPositions(firstItemPositions);
                layoutManager.findLastVisibleItemPositions(lastItemPositions);
                int firstPosition = findMinPosition(firstItemPositions);
                int lastPosition = findMaxPosition(lastItemPositions);
                dataHelper.requestPkStates(getRoomIdsInRange(firstPosition, lastPosition), pkStates);
            }
        } else {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null && dataHelper != null) {
                int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                dataHelper.requestPkStates(getRoomIdsInRange(findFirstVisibleItemPosition, findLastVisibleItemPosition), pkStates);
            }
        }
    }

    @Override
    public void updateSkin() {
        updateHeaderSkin();
        CityPickerPopup popup = this.headerView;
        if (popup != null) {
            popup.updateSkin();
        }
        GenderFilterPopup genderPopup = this.footerView;
        if (genderPopup != null) {
            genderPopup.updateSkin();
        }
    }

    /**
     * Called for message 18. Each song's room is found by a linear scan of the loaded rooms, with
     * one redraw at the end. For the city adapter, only the first group of rooms is searched. A
     * failure on one song is logged and the rest continue.
     */
    private void onSongNamesLoaded(Message message) {
        if (message.obj != null && message.obj instanceof SGetSongName) {
            RecyclerView list = this.recyclerView;
            if (list != null) {
                RecyclerView.Adapter adapter = list.getAdapter();
                if (adapter == null) {
                    return;
                }
                NearbyRoomAdapter nearby = this.nearbyAdapter;
                List<RoomInfo> rooms;
                if (adapter == nearby) {
                    rooms = nearby.getRooms();
                } else {
                    RoomListAdapter city = this.cityAdapter;
                    if (adapter != city) {
                        return;
                    }
                    rooms = city.getFirstPageRooms();
                }
                if (rooms != null && !rooms.isEmpty()) {
                    SGetSongName songResult = (SGetSongName) message.obj;
                    if (songResult.getSongs() == null) {
                        return;
                    }
                    List<ISong> songs = songResult.getSongs();
                    if (songs != null) {
                        songLoop:
                        for (int i = 0; i < songs.size(); i++) {
                            try {
                                ISong song = songs.get(i);
                                if (song != null) {
                                    int roomId = song.getRoomId();
                                    Iterator<RoomInfo> iterator = rooms.iterator();
                                    RoomInfo info;
                                    do {
                                        if (!iterator.hasNext()) {
                                            continue songLoop;
                                        }
                                        info = iterator.next();
                                    } while (info.getRoomId() != roomId);
                                    info.setSongName(song);
                                }
                            } catch (Exception e) {
                                DebugLog.e(e);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The nearby timer runs only outside the city tab. Both start and stop do nothing in the city
     * tab.
     */
    private void startDataCollection() {
        NearbyTimerHelper timerHelper = nearbyHelper;
        if (timerHelper != null && !isCityTab) {
            timerHelper.start();
        }
    }

    private void stopDataCollection() {
        NearbyTimerHelper timerHelper = nearbyHelper;
        if (timerHelper != null && !isCityTab) {
            timerHelper.stop();
        }
    }

    /**
     * Pauses or resumes every periodic task together: the nearby timer, PK polling, delayed
     * exposure reports and the state tracker's visibility.
     */
    @Override
    public void handleFragmentVisible(boolean visible) {
        super.handleFragmentVisible(visible);
        if (DebugLog.enabled) {
            DebugLog.i("mingyu", getClass().getSimpleName() + "-->handleFragmentVisible:" + visible + " isFromOut:" + fromOut);
        }
        NearbyTimerHelper timerHelper = nearbyHelper;
        if (timerHelper != null) {
            timerHelper.setPaused(!visible);
        }
        if (visible) {
            startDataCollection();
            PkStateHelper helper = dataHelper;
            if (helper != null) {
                helper.setEnabled(true);
                dataHelper.startPolling();
            }
            scheduleExposureReport();
        } else {
            stopDataCollection();
            PkStateHelper helper = dataHelper;
            if (helper != null) {
                helper.setEnabled(false);
                dataHelper.stopPolling();
            }
            cancelExposureReport();
        }
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.setVisible(visible);
        }
    }

    /**
     * Clears the preload player's room list when the page shows. For each visible room it removes
     * that room's entity, then resets the player once if any room was visible.
     */
    private void preloadVisibleRooms() {
        if (recyclerView == null) {
            return;
        }
        PreloadManager.getInstance().getPlayerControl().clearRooms();
        if (recyclerView.getLayoutManager() != null) {
            int firstPosition;
            int lastPosition;
            if (isCityTab) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (lastItemPositions == null) {
                    lastItemPositions = new int[layoutManager.getSpanCount()];
                }
                if (firstItemPositions == null) {
                    firstItemPositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findFirstVisibleItemPositions(firstItemPositions);
                layoutManager.findLastVisibleItemPositions(lastItemPositions);
                firstPosition = findMinPosition(firstItemPositions);
                lastPosition = findMaxPosition(lastItemPositions);
            } else {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                firstPosition = layoutManager.findFirstVisibleItemPosition();
                lastPosition = layoutManager.findLastVisibleItemPosition();
            }
            List<Integer> roomIds = getRoomIdsInRange(firstPosition, lastPosition);
            if (roomIds != null && !roomIds.isEmpty()) {
                for (Integer roomId : roomIds) {
                    int intValue = roomId;
                    PreloadManager.getInstance().getPlayerControl().removeEntity(intValue);
                }
                PreloadManager.getInstance().getPlayerControl().resetPlayer();
            }
        }
    }

    /**
     * Debounces exposure. A pending report is dropped and a new one set 300 ms out, so two idle
     * events 200 ms apart give one report 300 ms after the second.
     */
    private void scheduleExposureReport() {
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.removeMessages(102);
            messageHandler.sendEmptyMessageDelayed(102, 300L);
        }
    }

    private void cancelExposureReport() {
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.removeMessages(102);
        }
    }

    /**
     * Called for message 102. Rooms in the visible range are reported as one batch and counted in
     * shownRoomIds. Videos are reported one event each, unless the previous pass already reported
     * them.
     */
    private void reportExposure() {
        if (!isAlive()) {
            return;
        }
        RecyclerView list = this.recyclerView;
        if (list != null && !exposureRunning) {
            exposureRunning = true;
            RecyclerView.Adapter adapter = list.getAdapter();
            List<RoomInfo> rooms = null;
            NearbyRoomAdapter nearby = this.nearbyAdapter;
            if (adapter == nearby) {
                rooms = nearby.getRooms();
            } else {
                RoomListAdapter city = this.cityAdapter;
                if (adapter == city) {
                    rooms = city.getAllRooms();
                }
            }
            if (rooms != null && !rooms.isEmpty()) {
                HashSet<String> newVideoIds = new HashSet<>();
                RoomExposureHelper.beginExposure("fx_classify_tab_user_exposure_nearby");
                if (this.recyclerView.getLayoutManager() != null) {
                    int firstPosition;
                    int lastPosition;
                    if (isCityTab) {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.recyclerView.getLayoutManager();
                        if (lastItemPositions == null) {
                            lastItemPositions = new int[layoutManager.getSpanCount()];
                        }
                        if (firstItemPositions == null) {
                            firstItemPositions = new int[layoutManager.getSpanCount()];
                        }
                        layoutManager.findFirstVisibleItemPositions(firstItemPositions);
                        layoutManager.findLastVisibleItemPositions(lastItemPositions);
                        firstPosition = findMinPosition(firstItemPositions);
                        lastPosition = findMaxPosition(lastItemPositions);
                    } else {
                        GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
                        firstPosition = layoutManager.findFirstVisibleItemPosition();
                        lastPosition = layoutManager.findLastVisibleItemPosition();
                    }
                    List<RoomExposureHelper.ExposureItem> exposureItems = new ArrayList<>();
                    // The layout manager returns -1 when nothing is laid out. With a negative last
                    // position the loop below doesn't run.
                    if (firstPosition < 0) {
                        firstPosition = 0;
                    }
                    if (firstPosition < 0) {
                        firstPosition = 0;
                    }
                    int size = rooms.size();
                    // lastPosition is inclusive and capped at the last index so rooms.get stays in
                    // range. Reported positions are 1-based.
                    if (lastPosition >= size) {
                        lastPosition = size - 1;
                    }
                    for (; firstPosition <= lastPosition; firstPosition++) {
                        RoomInfo info = rooms.get(firstPosition);
                        if (info != null) {
                            if (info.itemType == 1) {
                                NearbyRoomAdapter nearbyRooms = this.nearbyAdapter;
                                boolean highlighted;
                                if (adapter == nearbyRooms) {
                                    highlighted = nearbyRooms.isRedAt(info.getRoomId());
                                } else {
                                    RoomListAdapter city = this.cityAdapter;
                                    highlighted = adapter == city ? city.isRed(info.getRoomId()) : false;
                                }
                                shownRoomIds.add(info.getRoomId());
                                // The highlight flag comes from whichever adapter is attached. The
                                // report uses a 1-based position and a fixed source string.
                                exposureItems.add(new RoomExposureHelper.ExposureItem(info.getRoomId(), "", info.userId, firstPosition + 1, highlighted,
                                        "\u9644\u8fd1", info.tags, info.label));
                            } else if (info.itemType == 2 && !TextUtils.isEmpty(info.id) && !shownVideoIds.contains(info.id)) {
                                newVideoIds.add(info.id);
                                Map<String, String> map = new HashMap<>();
                                map.put("p1", String.valueOf(firstPosition + 1));
                                map.put("p2", info.id);
                                map.put("p3", String.valueOf(GlobalUser.getKugouUserId()));
                                map.put("aid", String.valueOf(info.kugouId));
                                UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_samecity_videoshow",
                                        "1", map);
                            }
                        }
                    }
                    RoomExposureHelper.reportExposure(exposureItems, "\u9644\u8fd1");
                }
                // Only the ids seen in this pass are kept for the next pass's check.
                shownVideoIds.clear();
                shownVideoIds.addAll(newVideoIds);
                exposureRunning = false;
                return;
            }
            exposureRunning = false;
        }
    }

    /**
     * The dialog is built once and reused. Its close button dismisses it, and its settings button
     * opens the permission settings. A grant made there is picked up in onRealResume.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new Dialog(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ux, null);
            permissionDialog.setContentView(view);
            view.findViewById(R.id.g28).setOnClickListener(new View.OnClickListener() {
                public void onCloseClick(View v) {
                    LocationFragment.this.permissionDialog.dismiss();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.get().trackClick(v);
                    } catch (Throwable ignored) {}
                    onCloseClick(v);
                }
            });
            view.findViewById(R.id.g29).setOnClickListener(new View.OnClickListener() {
                public void onSettingClick(View v) {
                    KGPermission.with(LocationFragment.this).runtime().setting().start();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.get().trackClick(v);
                    } catch (Throwable ignored) {}
                    onSettingClick(v);
                }
            });
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    private void dismissPermissionDialog() {
        Dialog dialog = permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * A BI exposure request from the outside only queues a room-exposure pass.
     */
    @Override
    public void onBiExposure(int position) {
        scheduleRoomExposure(0L);
    }

    private void reportVideoClick(RoomInfo info, int position) {
        Map<String, String> map = new HashMap<>();
        map.put("p1", String.valueOf(position + 1));
        map.put("p2", info.id);
        map.put("p3", String.valueOf(GlobalUser.getKugouUserId()));
        map.put("aid", String.valueOf(info.kugouId));
        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_whole_videopage", "1", map);
    }

    /**
     * Reports a room click with the BI category and entry page type. Nothing is reported when
     * neither adapter is attached.
     */
    private void reportRoomClick(BaseRoomItem item, int position) {
        String category = String.valueOf(categoryId);
        String pageType = fromOut ? "kgspld" : "kgkan";
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        NearbyRoomAdapter nearby = this.nearbyAdapter;
        PKStateEntity pkState;
        if (adapter == nearby) {
            pkState = nearby.getPkStates().get(item.roomId);
        } else {
            RoomListAdapter city = this.cityAdapter;
            if (adapter != city) {
                return;
            }
            pkState = city.getPkStates().get(item.roomId);
        }
        BaseRoomBiExtra extra = new BaseRoomBiExtra();
        extra.setPkStateEntity(pkState);
        extra.setListPageType(pageType);
        extra.setShow_type(isCityTab ? "city_1005" : "city_1000");
        RoomBiReporter.reportRoomClickByCid(category, item, position, extra);
    }

    /**
     * Unlike scheduleExposureReport, a pending message is kept and a new request is dropped.
     * Bursts of calls therefore collapse into the first one.
     */
    private void scheduleRoomExposure(long delay) {
        MessageHandler handler = messageHandler;
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(320)) {
            return;
        }
        Message message = messageHandler.obtainMessage(320);
        messageHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Needs at least one element, which the span-count arrays always have. For {12, 15} this
     * returns 15, and findMinPosition returns 12.
     */
    private int findMaxPosition(int[] positions) {
        int max = positions[0];
        for (int position : positions) {
            if (position > max) {
                max = position;
            }
        }
        return max;
    }

    private int findMinPosition(int[] positions) {
        int min = positions[0];
        for (int position : positions) {
            if (position < min) {
                min = position;
            }
        }
        return min;
    }

    /**
     * Called for message 320. It reports BI exposure only while this page is on top of the stack
     * and the visible range is valid. The positions come from the attached adapter's
     * room-to-position map.
     */
    private void reportRoomExposure() {
        if (!isOnStackTop()) {
            return;
        }
        String category = String.valueOf(categoryId);
        RecyclerView list = this.recyclerView;
        if (list == null) {
            return;
        }
        int firstPosition;
        int lastPosition;
        if (isCityTab) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) list.getLayoutManager();
            if (lastItemPositions == null) {
                lastItemPositions = new int[layoutManager.getSpanCount()];
            }
            if (firstItemPositions == null) {
                firstItemPositions = new int[layoutManager.getSpanCount()];
            }
            layoutManager.findFirstVisibleItemPositions(firstItemPositions);
            layoutManager.findLastVisibleItemPositions(lastItemPositions);
            firstPosition = findMinPosition(firstItemPositions);
            lastPosition = findMaxPosition(lastItemPositions);
        } else {
            GridLayoutManager layoutManager = (GridLayoutManager) list.getLayoutManager();
            firstPosition = layoutManager.findFirstVisibleItemPosition();
            lastPosition = layoutManager.findLastVisibleItemPosition();
        }
        if (firstPosition >= 0 && lastPosition >= 0) {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            NearbyRoomAdapter nearby = this.nearbyAdapter;
            HashMap roomPositions;
            Map<Integer, PKStateEntity> pkStates;
            if (adapter == nearby) {
                roomPositions = nearby.getRoomIndexMap(firstPosition, lastPosition);
                pkStates = this.nearbyAdapter.getPkStates();
            } else {
                RecyclerView.Adapter currentAdapter = this.recyclerView.getAdapter();
                RoomListAdapter city = this.cityAdapter;
                if (currentAdapter != city) {
                    return;
                }
                roomPositions = city.getRoomPositionMap(firstPosition, lastPosition);
                pkStates = this.cityAdapter.getPkStates();
            }
            // The map is submitted before the rooms are reported and saved after them. Keep that
            // order when changing the loop.
            RoomBiReporter.submitRoomIndexMap(roomPositions);
            for (Map.Entry entry : (Set<Map.Entry>) roomPositions.entrySet()) {
                RoomInfo room = (RoomInfo) entry.getKey();
                int position = (Integer) entry.getValue();
                PKStateEntity pkState = pkStates.get(room.roomId);
                BaseRoomBiExtra extra = new BaseRoomBiExtra();
                extra.setListPageType(getListPageType());
                extra.setPkStateEntity(pkState);
                extra.setShow_type(isCityTab ? "city_1005" : "city_1000");
                RoomBiReporter.reportRoomExpoByCid(category, room, position, extra);
            }
            RoomBiReporter.saveRoomIndexMap(roomPositions);
            DebugLog.d(RoomBiReporter.TAG, "near onBiRoomExpo->" + roomPositions.size());
        }
    }

    /**
     * Entry page type for BI reports, chosen by whether the fragment was opened from outside.
     */
    private String getListPageType() {
        return fromOut ? "kgspld" : "kgkan";
    }

    /**
     * Every state callback forwards to the ExposureTracker built in onCreateView. Before that
     * exists they do nothing.
     */
    @Override
    public void onFragmentResume(boolean noSpring, boolean transparent, AbsFrameworkFragment owner) {
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.onFragmentResume(noSpring, transparent, owner);
        }
    }

    @Override
    public void onError(int visibility, String message) {
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.onError(visibility, message);
        }
    }

    @Override
    public void onEnter() {
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.onEnter();
        }
    }

    @Override
    public void onLeave() {
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.onLeave();
        }
    }

    /**
     * Messages reuse the tracker's error channel with visibility 0.
     */
    public void showMessage(String message) {
        ExposureTracker tracker = this.stateView;
        if (tracker != null) {
            tracker.onError(0, message);
        }
    }

    /**
     * Dark skins get a transparent pull header. Default and light skins get a fixed light gray.
     */
    public void updateHeaderSkin() {
        PullToRefreshRecyclerView refresh = this.refreshView;
        if (refresh != null && refresh.getHeaderLayout() != null) {
            View header = this.refreshView.getHeaderLayout().findViewById(R.id.abs);
            if (!SkinUtils.isDefaultSkin() && !SkinUtils.isLightSkin()
                    && !SkinUtils.isCustomLightSkin()) {
                header.setBackgroundColor(0);
            } else {
                header.setBackgroundColor(Color.parseColor("#FAFAFA"));
            }
        }
    }

    /**
     * Starts both the time and the rate trace, but only while nothing has been reported and the
     * rate trace isn't already running.
     */
    private void startApmTrace() {
        if (!apmReported && !ApmManager.getInstance().isStarted(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE)) {
            FxLog.i("lmr-test", "LocationFragment.apmStart()");
            ApmManager.getInstance().startTime(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, -2L);
            ApmManager.getInstance().startRate(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, -2L);
        }
    }

    /**
     * Starts the trace if needed before ending it, so a success is counted even when no resume
     * started the trace.
     */
    private void reportApmSuccess() {
        if (apmReported) {
            return;
        }
        FxLog.i("lmr-test", "LocationFragment.apmSuccessReport()");
        startApmTrace();
        apmReported = true;
        ApmManager.getInstance().setSuccess(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, true);
        ApmManager.getInstance().endRate(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, -2L);
    }

    /**
     * Sets the one-shot flag before anything else. It then records the error type, a fixed
     * position and the failure code, and closes the rate trace.
     */
    private void reportApmFailure(String errorType, String failCode) {
        if (apmReported) {
            return;
        }
        apmReported = true;
        FxLog.i("lmr-test", "LocationFragment.apmFailReport() : te = " + errorType + ", fs = " + failCode);
        ApmManager.getInstance().setSuccess(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, false);
        ApmManager.getInstance().addParam(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, "te", errorType);
        ApmManager.getInstance().addParam(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, "position", "01");
        ApmManager.getInstance().addParam(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, "fs", failCode);
        ApmManager.getInstance().endRate(ApmDataEnum.APM_FX_KAN_NEARBY_TAB_RATE, -2L);
    }

    @Override
    public void onPageReset() {}

    @Override
    public int getSubTabType() {
        return 2;
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive. A message that arrives
     * after the fragment is collected is dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<LocationFragment> fragmentRef;

        public MessageHandler(LocationFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LocationFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Message 29 carries a list of PK states, 18 song names, 102 the delayed exposure pass
            // and 320 the BI room exposure. Other codes are ignored.
            if (message.what == 29) {
                if (message.obj instanceof List) {
                    fragment.onPkStatesLoaded((List) message.obj);
                }
            } else if (message.what == 18) {
                FxLog.d("Taloren",
                        "MSG_SONG_NAME_SUCCESS:\u76f4\u64ad\u9875\u542c\u6b4c\u8bc6\u66f2\u83b7\u53d6\u6210\u529f");
                fragment.onSongNamesLoaded(message);
            } else if (message.what == 102) {
                fragment.reportExposure();
            } else if (message.what == 320) {
                fragment.reportRoomExposure();
            }
        }
    }
}
