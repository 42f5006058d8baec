/*
 * Shows a paged feed of nearby dynamics that depends on the device location. A location listener
 * and a reverse-geocode callback fill userLatitude, userLongitude and aoiGaodeId, and every feed
 * request passes those values to DynamicFeedLoader. Results come back through the subscription set
 * up in subscribeData, where the firstRequest flag sends each event down either a cache path or a
 * network path; when feedIds is non-empty, both paths first go through a gift lookup and only then
 * fill the adapter. The flags isLoading, locationReady, locationReceived, lbsRetryPending and
 * pendingPullRefresh are shared by all these callbacks and decide whether a new request, a
 * location retry or an error view comes next. Handler messages 100 and 101 are 30-second timeouts
 * set by location retries and cleared when a location result arrives, when either one fires, and
 * in onDestroyView.
 */
package com.zaltatro.ktv.android.dynamic;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.dto.sing.event.DynamicPeopleListEventInfo;
import com.zaltatro.dto.sing.event.EventDynamicNearbyInfo;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.event.EventSendGiftInfo;
import com.zaltatro.dto.sing.nearby.NearbyDynamicEntity;
import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.ktv.android.common.event.DataLoadEvent;
import com.zaltatro.ktv.android.common.dialog.CommonDialogs;
import com.zaltatro.ktv.android.common.helper.LbsLocationManager;
import com.zaltatro.ktv.android.common.helper.LocationEvents;
import com.zaltatro.ktv.android.common.loading.LoadingController;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.widget.KtvEmptyView;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.dynamic.adapter.DynamicFeedAdapter;
import com.zaltatro.ktv.android.dynamic.delegate.DynamicListHelper;
import com.zaltatro.ktv.android.dynamic.helper.DynamicFeedLoader;
import com.zaltatro.ktv.android.dynamic.model.MvPageLoader;
import com.zaltatro.ktv.android.main.activity.KtvMainController;
import com.zaltatro.ktv.android.main.activity.KtvMainFragment;
import com.zaltatro.ktv.android.main.activity.MainTabCallback;
import com.zaltatro.ktv.android.nearby.delegate.NearbyHintView;
import com.zaltatro.ktv.android.nearby.util.GeoCoordinateUtil;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.gift.SendGiftRequest;
import com.zaltatro.ktv.android.song.helper.SongHelper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.level.LocationResolver;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;
import com.zaltatro.ktv.statistics.EventTracker;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Implements View.OnClickListener so the error text view can send retries to onMessageClick, and
 * ScrollableHelper.ScrollableContainer so an outer layout can ask which view currently scrolls.
 */
@FragmentId(value = 106559695)
public class DynamicNearbyFragment extends KtvSwipeBaseFragment implements
        View.OnClickListener, ScrollableHelper.ScrollableContainer, MainTabCallback {

    private static final String TAG = "DynamicNearbyFragment";
    protected LbsLocationManager locationManager;
    private SongHelper feedSongHelper;
    private NearbyHintView nearbyHintView;
    private KtvPullToRefreshListView listView;
    private ScrollView locationFailScrollView;
    private DynamicFeedLoader dataLoader;
    private DynamicFeedAdapter adapter;
    private KtvEmptyView emptyView;
    private View locationFailLayout;

    /**
     * True while the next result belongs to the initial load. Results that arrive while it is set
     * go down the cache path, and finishCacheLoad clears it, so the result after that is treated
     * as fresh network data.
     */
    private boolean firstRequest = true;
    /**
     * Blocks overlapping requests. It is set before each loadFeeds or fetchFeeds call and cleared
     * when a result, an empty result or a failure is handled; most entry points check it before
     * starting a request.
     */
    private boolean isLoading = false;
    /**
     * Number of the next page to request. A full refresh resets it to 1, and each handled network
     * page raises it, so pageIndex == 1 in a handler means the response replaces the list instead
     * of being appended to it.
     */
    private int pageIndex = 1;
    /**
     * Comes from the "key_gaode_id" argument or from a resolved place; when it is non-empty and no
     * retry is pending, onLocationSuccess loads feeds directly and skips reverse geocoding.
     */
    private String aoiGaodeId;
    /**
     * Replaced by each successful gift lookup; onSendGiftInfoLoaded matches its entries to feed
     * entities by feed id.
     */
    private List<EventSendGiftInfo> sendGiftInfos = new ArrayList<>();
    private List<NearbyDynamicEntity> feedEntities = new ArrayList<>();
    /**
     * When feedIds is non-empty, both result paths go through loadSendGiftInfo; when it is empty,
     * the adapter is filled straight from the response.
     */
    private List<Long> feedIds = new ArrayList<>();
    private List<Long> userIds = new ArrayList<>();
    private LocationEvents.LocationListener locationListener;
    protected boolean permissionDialogShown = false;
    protected boolean locationAvailable = false;
    /**
     * Set only by a successful fix; it decides whether an empty list shows the empty state or a
     * location-failure view, and whether pulls may request data.
     */
    private boolean locationReady;
    /**
     * Set when a pull-to-refresh started without a location, so that a later onLocationFail shows
     * the failure UI for that pull.
     */
    private boolean pendingPullRefresh;
    /**
     * Set by location retries and by the arrival of page 1. Once it is set, a later location or
     * place result refreshes the feed instead of repeating the first load.
     */
    private boolean lbsRetryPending;
    /**
     * True once any location outcome (fix, failure, resolved place or geocode failure) has come
     * back. handlePullNoLocation uses it to choose between retrying now and waiting three seconds.
     */
    private boolean locationReceived;
    /**
     * Coordinates rounded to six decimal places. Until the first fix they keep the default 0.0, so
     * early loadFeeds calls send zeros.
     */
    private double userLatitude;
    private double userLongitude;
    /**
     * Limits the slide tracking event to one per scroll gesture; it is reset when the list goes
     * idle.
     */
    private boolean slideReported = false;
    /**
     * Set when the permission request is refused or fails. showLocationFailed uses it up once to
     * avoid asking for the permission again straight away.
     */
    private boolean permissionDenied = false;
    private DynamicListHelper listScrollHelper;
    /**
     * Opus info taken from page 1 of a network response; buildEventList inserts it once and then
     * sets it to null.
     */
    private List<LBSOpus> lbsOpusList;
    private RoomUserStatusDelegate feedBannerHelper;
    private LoadingController listStateController;
    /**
     * Set when cached items have been put into the adapter; autoRefreshIfNeeded reads it and
     * clears it when the main controller shows this tab.
     */
    boolean cacheShown;
    private LocationResolver locationHelper;

    @Override
    public void scrollToTop() {
        // Jumps only when there are rows to show, so calling it on an empty or not-yet-built view
        // does nothing.
        if (adapter != null && !adapter.isEmpty() && listView != null) {
            this.listView.setSelection(0);
        }
    }

    /**
     * Stores visibility in isHidden. When the page becomes visible with an empty adapter and no
     * request running, it restarts the initial load with firstRequest set, so the result is
     * handled as cache data. The tracking event is sent every time the page is shown.
     */
    public void onPageSelected(boolean isVisible) {
        isHidden = !isVisible;
        if (DebugLog.isEnabled()) {
            DebugLog.d(TAG, "onPageSelected: " + isVisible + " isLoading:" + this.isLoading);
        }
        if (isVisible) {
            if (!isLoading && isAdapterEmpty() && this.dataLoader != null) {
                firstRequest = true;
                isLoading = true;
                this.dataLoader.loadFeeds(0, aoiGaodeId, pageIndex, userLongitude, userLatitude, 0);
            }
        }
        if (isVisible) {
            EventTracker.track(context, "ktv_click_dynamic_lbs");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_dynamic_nearby_fragment, null);
    }

    /**
     * LbsLocationManager is a shared instance that lives longer than this view, so its failure
     * flag, continuous mode and listener are reset here before the loader and adapter are released
     * and pending timeouts are removed.
     */
    @Override
    public void onDestroyView() {
        LbsLocationManager.getInstance(context).locationFailed = false;
        LbsLocationManager.getInstance(context).setContinuousLocation(true);
        LbsLocationManager.getInstance(context).setLocationListener((LocationEvents.LocationListener) null);
        if (dataLoader != null) {
            dataLoader.release();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
        removeRefreshMessages();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Any failure in data collection is swallowed so that the click is still handled.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable ignored) {
        }
        onMessageClick(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // locationManager and the permission snapshot are set before initViews. initViews starts
        // location work whose listener reads locationManager, and dataLoader is created first
        // because those callbacks call it.
        LocationUtils.enableLocation();
        locationManager = LbsLocationManager.getInstance(KGCommonApplication.getContext());
        locationAvailable = locationManager.hasLocationPermission();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.aoiGaodeId = bundle.getString("key_gaode_id", "");
        }

        this.dataLoader = new DynamicFeedLoader(this);
        initViews(view);

        // The first load runs with firstRequest set, so its result goes down the cache path, and
        // finishCacheLoad then starts the network refresh.
        if (!this.isLoading) {
            isLoading = true;
            firstRequest = true;
            this.dataLoader.loadFeeds(0, aoiGaodeId, pageIndex, userLongitude, userLatitude, 0);
        }
        subscribeData();
        EventTracker.track(context, "ktv_click_dynamic_lbs");
    }

    public void onMessageClick(View v) {
        int id = v.getId();
        // setErrorDrawable registers this fragment as the click listener of the error text view;
        // only clicks on that view start a retry.
        if (id == R.id.ktv_textViewMessage) {
            onRetryClicked();
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (DebugLog.isEnabled()) {
            DebugLog.d(TAG, "onFragmentFirstStart");
        }
    }

    private void subscribeData() {
        if (this.dataLoader == null) {
            DebugLog.d(TAG, "subscribeHandle null");
            return;
        }
        // Success events are split three ways: null data ends the current load,
        // EventDynamicNearbyInfo is handled as cache or network data, and any other event type
        // goes to handleDynamicFail with its error message.
        this.dataLoader.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                DataLoadEvent dataEvent = (DataLoadEvent) o;
                if (dataEvent.getEventType() == DataLoadEvent.TYPE_SUCCESS) {
                    if (null == dataEvent.getData()) {
                        isLoading = false;
                        stopRefreshing();
                        // A null result during the initial or cache phase only moves on to the
                        // network refresh; a null network result with an empty list shows the
                        // empty state if a location was found, or the location failure otherwise.
                        if (firstRequest || dataEvent.getLoadMode() == DataLoadEvent.MODE_CACHE) {
                            finishCacheLoad();
                        } else if (isAdapterEmpty()) {
                            adjustEmptyViewMargin();
                            if (locationReady) {
                                if (listStateController != null) {
                                    listStateController.dismissLoading();
                                }
                                showEmptyState();
                            } else {
                                showLocationFailed();
                            }
                        }
                        return;
                    }

                    if (dataEvent.getData() instanceof EventDynamicNearbyInfo) {
                        EventDynamicNearbyInfo feedEventInfo = (EventDynamicNearbyInfo) dataEvent.getData();
                        // A network result only counts as one after firstRequest has been cleared
                        // and the event is not in cache mode; anything else is treated as cached
                        // data.
                        if (!firstRequest && dataEvent.getLoadMode() != DataLoadEvent.MODE_CACHE) {
                            if (listStateController != null) {
                                listStateController.dismissLoading();
                            }
                            //从网络拿到最新数据
                            handleNetworkSuccess(feedEventInfo);
                        } else {
                            //从缓存拿到数据
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(TAG, "handleCachedDynamicSuccess");
                            }
                            handleCachedSuccess(feedEventInfo);
                        }
                    }
                } else {
                    handleDynamicFail(dataEvent.getErrorMessage());
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                // Errors from the subscription stream are only logged; the loading flags stay as
                // they were.
                Throwable tr = (Throwable) o;
                DebugLog.print("mDataLoadModel:" + tr.getMessage());
            }
        });
    }

    //获取tab切换后状态
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (getHandler() != null) {
            // The listener is registered after a 200 ms delay, and the isAlive check skips it if
            // the fragment was torn down in the meantime.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) return;
                    registerLocationListener();
                }
            }, 200);
        }
        if (!isHidden) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is notified right away and once more from a posted runnable, which runs
        // after the list has handled the new configuration.
        if (adapter != null && listView != null) {
            adapter.setLandscape(true);
            adapter.notifyDataSetChanged();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    protected void showPermissionGuide() {
        // Shows the dialog at most once per fragment instance; its positive button opens the
        // runtime permission settings through KGPermission.
        if (permissionDialogShown) return;
        permissionDialogShown = true;
        CommonDialogs.showCancelableDialog(context, "",
                getString(R.string.ktv_localtion_fail_dialog_setting_guide_text), "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KGPermission.with(context)
                                .runtime()
                                .setting()
                                .start();
                        dialog.dismiss();
                    }
                }, getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void checkLocationPermission() {
        LocationUtils.enableLocation();
        // Every branch ends in startLocation, either directly or through the permission callbacks.
        // The permission is requested only when it has not been permanently denied; when it has
        // been, location starts anyway and the failure path handles the result.
        if (LocationUtils.hasLocationPermission(this)) {
            startLocation();
        } else if (!LocationUtils.hasAlwaysDeniedLocationPermission(this)) {
            LocationUtils.requestLocationPermissionWithRationale(this,
                    list -> onPermissionGranted(list),
                    list -> onPermissionRefused(list),
                    () -> onPermissionFailed(), TAG);
        } else {
            startLocation();
        }
    }

    private void onPermissionGranted(List<String> list) {
        startLocation();
    }

    private void onPermissionRefused(List<String> list) {
        // The denial is recorded so that showLocationFailed does not ask again, but location is
        // still requested so that the listener gets a result.
        permissionDenied = true;
        startLocation();
    }

    private void onPermissionFailed() {
        permissionDenied = true;
        startLocation();
    }

    private void startLocation() {
        // The listener is registered before requestLocation so that the result of this request has
        // a receiver.
        LbsLocationManager.getInstance(context).setContinuousLocation(true);
        registerLocationListener();
        LbsLocationManager.getInstance(context).requestLocation(CellParams.of("DynamicNearby"));
    }

    private void registerLocationListener() {
        if (locationListener == null) {
            // The listener is built once and reused; it is set on the manager again on every call
            // because onDestroyView clears it.
            locationListener = new LocationEvents.LocationListener() {
                // A fix hides the permission hint, cancels both timeouts and stores the rounded
                // coordinates. A known aoiGaodeId with no pending retry starts the first load
                // directly; otherwise the coordinates are reverse-geocoded, and locationCallback
                // starts the load once the place is known.
                @Override
                public void onLocationSuccess(LocationEvents.LocationInfo result, int resultCode) {
                    if (nearbyHintView != null) {
                        nearbyHintView.setVisibility(View.GONE);
                    }
                    pendingPullRefresh = false;
                    removeRefreshMessages();
                    locationReady = true;
                    userLatitude = GeoCoordinateUtil.roundCoordinate(locationManager.getLatitude(), 6);
                    userLongitude = GeoCoordinateUtil.roundCoordinate(locationManager.getLongitude(), 6);
                    if (DebugLog.isEnabled()) {
                        DebugLog.d(TAG, "initLbsTask.onReceive, mAoiGaodeId: " + aoiGaodeId + " mUserLatitude:" + userLatitude + " mUserLongitude:" + userLongitude);
                    }
                    if (!TextUtils.isEmpty(aoiGaodeId) && !lbsRetryPending) {
                        if (!isLoading) {
                            locationReceived = true;
                            firstRequest = true;
                            isLoading = true;
                            dataLoader.loadFeeds(0, aoiGaodeId, pageIndex, userLongitude, userLatitude, 0);
                        }
                    } else {
                        requestNearbyLocation(userLatitude, userLongitude, false);
                    }
                }

                // On failure: an empty list still loads, with firstRequest cleared so the result
                // takes the network path and using the manager's last coordinates; a filled list
                // refreshes when a retry is pending and an earlier fix exists; a pull that was
                // waiting for a location shows the failure.
                @Override
                public void onLocationFail(int errorType) {
                    DebugLog.d(TAG, "getLocation onError resultCode:" + errorType);
                    removeRefreshMessages();
                    locationReceived = true;
                    if (isAdapterEmpty()) {
                        firstRequest = false;
                        if (!isLoading) {
                            isLoading = true;
                            dataLoader.loadFeeds(0, aoiGaodeId, pageIndex, locationManager.getLongitude(), locationManager.getLatitude(), 0);
                        }
                    } else if (lbsRetryPending && locationReady) {
                        refreshFeeds();
                    } else if (pendingPullRefresh) {
                        showLocationFailed();
                    }
                    pendingPullRefresh = false;
                }
            };
        }
        LbsLocationManager.getInstance(context).setLocationListener(locationListener);
    }

    /**
     * Starts a full reload from page 1 through requestFeeds, which calls fetchFeeds instead of the
     * loadFeeds used for first loads. The loading indicator is shown only when the list is empty,
     * so existing rows stay visible during the refresh.
     */
    private void refreshFeeds() {
        pageIndex = 1;
        isLoading = true;
        if (emptyView != null) {
            if (adapter != null && !adapter.isEmpty()) {
                this.emptyView.hideAllView();
            } else {
                this.emptyView.showLoading();
            }
        }
        requestFeeds(0, aoiGaodeId, pageIndex, userLongitude, userLatitude, 0);
    }

    private void initViews(View parent) {
        nearbyHintView = new NearbyHintView(this, parent);
        locationFailLayout = parent.findViewById(R.id.ktv_location_fail_linear_layout);
        locationFailScrollView = (ScrollView) parent.findViewById(R.id.ktv_location_fail_scrollView);
        listView = (KtvPullToRefreshListView) parent.findViewById(R.id.ktv_dynamic_nearby_list);

        // The refresh mode follows the config flag; load-more and scrolling during a refresh are
        // always enabled.
        ViewUtils2.setupListView(listView.getRefreshableView());
        updateRefreshMode();
        listView.setLoadMoreEnable(true);
        listView.setScrollingWhileRefreshingEnabled(true);

        adapter = new DynamicFeedAdapter(this, 6, listView);
        listView.setAdapter(adapter);
        // The resolver reports through locationCallback, which stores aoiGaodeId and starts loads.
        locationHelper = new LocationResolver(getActivity());
        locationHelper.setCallback(locationCallback);

        emptyView = (KtvEmptyView) parent.findViewById(R.id.ktv_empty_view);
        // The loading state is shown at once, before any location or data has arrived.
        emptyView.showLoading();

        listStateController = new LoadingController(emptyView, this);
        addDelegate(nearbyHintView);
        MvPageLoader.setupEmptyView(getParentFragment(), context, emptyView);

        listScrollHelper = new DynamicListHelper(this);
        addDelegate(listScrollHelper);
        setListeners();
        // The permission check comes after the adapter, the empty view and the listeners are set
        // up, because its callbacks can update all of them.
        checkLocationPermission();
        if (getParentFragment() instanceof KtvMainFragment) {
            MvPageLoader.setupListView(context, listView.getRefreshableView());
        }

        feedBannerHelper = new RoomUserStatusDelegate(
                context, adapter);
        feedBannerHelper.initKtvTarget(this);
        feedBannerHelper.setPkRoomType(1);
        adapter.setUserStatusHelper(feedBannerHelper);

        feedSongHelper = new SongHelper(context);
        adapter.setSongHelper(feedSongHelper);
    }

    private void updateRefreshMode() {
        // With isConfigFlag1005 true, pull-down is turned off here, and stopRefreshing completes
        // refreshes through the parent KtvMainController instead.
        if (ConfigFlagChecker.isConfigFlag1005()) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void setListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // A pull without a network only shows a toast and ends the refresh animation, so no
            // request state changes.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    onPullRefresh();
                } else {
                    ToastUtils.show(context, R.string.ktv_no_network);
                    stopRefreshing();
                }
            }

            // Load-more runs only with a network, a location fix and no request in progress. The
            // offset comes from the adapter through MvPageLoader.getRequestOffset and is passed as
            // the last argument; pageIndex itself stays unchanged.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, "似乎没有网络哦");
                    listView.hiddenFootLoading();
                } else if (!locationReady) {
                    listView.hiddenFootLoading();
                    showLocationFailed();
                } else if (!isLoading) {
                    isLoading = true;
                    int totalCount = MvPageLoader.getRequestOffset(adapter);
                    listStateController.resetLoader(false, null);
                    requestFeeds(0, aoiGaodeId, pageIndex, locationManager.getLongitude(), locationManager.getLatitude(), totalCount);
                }
            }
        });

        emptyView.setErrorViewClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onRetryClicked();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });

        if (locationFailLayout != null) {
            locationFailLayout.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    onRetryClicked();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable ignored) {
                    }
                    handleClick(v);
                }
            });
        }

        if (listScrollHelper != null) {
            listScrollHelper.attach(listView, adapter);
        }

        // State 0 is SCROLL_STATE_IDLE. The first non-idle state after idle sends one slide event,
        // and later state changes in the same gesture send none.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) {
                    slideReported = false;
                } else if (!slideReported) {
                    EventTracker.onEvent(context, "ktv_dynamic_slide", "3");
                    slideReported = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

    }

    private void requestFeeds(int type, String aoiId, int page, double longitude, double latitude, int count) {
        dataLoader.fetchFeeds(type, aoiId, page, longitude, latitude, count);
    }

    void onPullRefresh() {
        // Three cases: with no fix yet, the pull waits for a location; with a retry pending, the
        // location is requested again; otherwise the feed reloads from page 1. In each case
        // nothing starts while a request is running.
        listStateController.resetLoader(false, null);
        if (!locationReady) {
            if (!this.isLoading && !isAdapterEmpty()) {
                this.pageIndex = 1;
            }
            stopRefreshing();
            handlePullNoLocation();
        } else if (lbsRetryPending && locationManager != null && !this.isLoading) {
            retryLocation();
        } else if (!isLoading) {
            refreshFeeds();
        }
    }

    void handlePullNoLocation() {
        // Marks the pull so that a later location failure shows its UI. If a location result has
        // already come back, it retries at once; otherwise it waits 3000 ms and retries only if no
        // fix and result arrived in the meantime.
        pendingPullRefresh = true;
        if (locationReceived) {
            DebugLog.d(TAG, "pullDownNoGetLocationHandle 重试获取下位置");
            retryLocation();
        } else if (getHandler() != null) {
            DebugLog.d(TAG, "pullDownNoGetLocationHandle 第一次获取位置还没有返回的话,延时下再重试");
            lbsRetryPending = true;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) {
                        return;
                    }
                    // Both flags set means a fix arrived during the wait and the listener has
                    // already requested data, so only the refresh animation is stopped.
                    if (locationReady && locationReceived) {
                        stopRefreshing();
                    } else {
                        retryLocation();
                    }
                }
            }, 3000L);
        } else {
            stopRefreshing();
            showLocationFailed();
        }
    }

    void stopRefreshing() {
        // Completes the refresh on the list itself, or on the parent KtvMainController when
        // isConfigFlag1005 is true, because then the list's own pull is disabled.
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            listView.onRefreshComplete();
        } else if (getParentFragment() instanceof KtvMainController) {
            ((KtvMainController) getParentFragment()).onRefreshComplete();
        }
    }

    void retryLocation() {
        lbsRetryPending = true;
        //重试和手动拉动刷新的位置获取不连续
        locationManager.setContinuousLocation(false);
        // Message 100 is reset to fire 30 seconds from now. A location result removes it first; if
        // it fires, it refreshes the feed or shows the location failure.
        locationManager.requestLocation(CellParams.of("DynamicNearby"));
        if (getHandler() != null) {
            getHandler().removeMessages(100);
            getHandler().sendEmptyMessageDelayed(100, 30000L);
        }
    }

    private void onRetryClicked() {
        // The network is checked first; if the network is connected but not ready, the settings
        // screen opens instead of a request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.ktv_no_network);
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.openNetworkSettings(getActivity());
            return;
        }

        // Without a fix, only the location is requested again, with message 101 as a 30-second
        // timeout that shows the failure view; with a fix, the feed reloads from page 1 using the
        // manager's coordinates.
        if (!locationReady) {
            if (locationManager != null) {
                listStateController.resetLoader(false, null);
                locationManager.requestLocation(CellParams.of("DynamicNearby"));
                if (nearbyHintView != null) {
                    nearbyHintView.setVisibility(View.GONE);
                }
                if (getHandler() != null) {
                    getHandler().removeMessages(101);
                    getHandler().sendEmptyMessageDelayed(101, 30000L);
                }
                emptyView.hideAllView();
                emptyView.showLoading();
            } else {
                ToastUtils.showWarning(context, "");
            }
        } else {
            adjustEmptyViewMargin();
            listView.setVisibility(View.VISIBLE);
            emptyView.showLoading();
            pageIndex = 1;
            isLoading = true;
            requestFeeds(0, aoiGaodeId, pageIndex, locationManager.getLongitude(), locationManager.getLatitude(), 0);
        }
    }

    private void setErrorDrawable(int drawableId) {
        // Also registers this fragment as the click listener of the error text view, so
        // onMessageClick can retry from there. Inside KtvMainFragment the drawable is placed above
        // the error text; elsewhere the empty view draws it.
        TextView messageView = emptyView.getErrorTextView();
        if (messageView != null) {
            messageView.setOnClickListener(this);
        }
        if (getParentFragment() instanceof KtvMainFragment) {
            if (messageView != null) {
                messageView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            }
        } else emptyView.setErrorDrawable(drawableId);
    }

    private void updateMainTabState() {
        // Does something only when isConfigFlag1005 is true and the parent is a KtvMainController.
        if (!ConfigFlagChecker.isConfigFlag1005()) return;
        if (getParentFragment() instanceof KtvMainController) {
            ((KtvMainController) getParentFragment()).refreshTabState();
        }
    }

    private void handleCachedSuccess(EventDynamicNearbyInfo feedEventInfo) {
        listView.setVisibility(View.VISIBLE);
        List<NearbyDynamicEntity> entities = feedEventInfo.getTangFeedList();
        // A non-empty cached list either waits for the gift lookup or fills the adapter now; in
        // both cases finishCacheLoad runs next, which starts the network refresh.
        if (CollectionUtils.isNotEmpty(entities)) {
            updateMainTabState();
            this.listView.loadFinish(true);
            adjustEmptyViewMargin();

            if (feedIds.size() > 0) {
                //请求礼物
                loadSendGiftInfo(feedIds, userIds, entities);
            } else {
                isLoading = false;
                emptyView.hideAllView();
                stopRefreshing();
                List<EventInfo> feedList = buildEventList(entities);
                adapter.setList(feedList);
                cacheShown = true;
                finishCacheLoad();
            }
        } else {
            // An empty cache shows the empty state but still calls finishCacheLoad, so a network
            // request follows.
            isLoading = false;
            stopRefreshing();
            emptyView.hideAllView();
            adjustEmptyViewMargin();
            showEmptyState();
            this.finishCacheLoad();
        }
    }

    private void finishCacheLoad() {
        // Clearing firstRequest before the refresh makes the next result go down the network path
        // and replace the cached rows.
        firstRequest = false;
        DebugLog.d(TAG, "getDataAfterCache");
        autoRefreshIfNeeded();
    }

    private void showUpdatedToast() {
        if (ConfigFlagChecker.isConfigFlag1005() && getParentFragment() instanceof KtvMainController) {
            ((KtvMainController) getParentFragment()).showTip("附近动态已更新");
        }
    }

    private void autoRefreshIfNeeded() {
        // With the flag false, the list's own refresh state is started. With the flag true, cached
        // rows and main tab 1 selected, the page is unhidden and the controller is told 200 ms
        // later. Any other case refreshes through onParentRefresh.
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            listView.onRefreshing();
        } else if (cacheShown && getParentFragment() instanceof KtvMainController && ((KtvMainController) getParentFragment()).getCurrentTab() == 1) {
            cacheShown = false;
            setHidden(false);
            final KtvMainController mainController = (KtvMainController) getParentFragment();
            if (getHandler() != null) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAlive() && mainController != null) {
                            mainController.onChildShown();
                        }
                    }
                }, 200);
            }
        } else {
            // Passing null is accepted because onParentRefresh ignores its argument and calls
            // onPullRefresh.
            onParentRefresh((PullToRefreshBase) null);
        }
    }

    private void handleNetworkSuccess(EventDynamicNearbyInfo feedEventInfo) {
        List<NearbyDynamicEntity> tangFeedList = feedEventInfo.getTangFeedList();
        listView.setVisibility(View.VISIBLE);
        if (nearbyHintView != null) {
            nearbyHintView.setVisibility(View.GONE);
        }
        // Page 1 sets lbsRetryPending, so later location and place results refresh the feed, and
        // keeps the opus info for buildEventList.
        if (pageIndex == 1) {
            lbsRetryPending = true;
            lbsOpusList = feedEventInfo.getOpusInfo();
            listView.hiddenFootLoading();
        }

        if (CollectionUtils.isNotEmpty(tangFeedList)) {
            updateRefreshMode();
            // With gift data to look up, onSendGiftInfoLoaded fills the adapter and increments
            // pageIndex later; otherwise both happen here.
            if (feedIds.size() > 0) {
                loadSendGiftInfo(feedIds, userIds, tangFeedList);
            } else {
                emptyView.hideAllView();
                stopRefreshing();
                if (pageIndex == 1) {
                    if (feedBannerHelper != null) {
                        feedBannerHelper.clear();
                    }
                    if (feedSongHelper != null) {
                        feedSongHelper.clear();
                    }
                    if (listScrollHelper != null) {
                        listScrollHelper.reset();
                    }
                    if (CollectionUtils.isNotEmpty(tangFeedList)) {
                        List<EventInfo> feedList = buildEventList(tangFeedList);
                        adapter.setList(feedList);
                        showUpdatedToast();
                        adapter.refresh();
                    }
                } else {
                    // Later pages are appended: for example, after page 2 is added, pageIndex
                    // becomes 3 for the next load-more.
                    List<EventInfo> feedList = adapter.buildItems(tangFeedList);
                    if (CollectionUtils.isNotEmpty(feedList)) {
                        adapter.addData(feedList);
                    }
                }
                pageIndex++;
                isLoading = false;
            }
            // hasMoreData returns false only when getIsNext() is 1.
            listView.loadFinish(hasMoreData(feedEventInfo));
        } else {
            stopRefreshing();
            listView.loadFinish(true);
            emptyView.hideAllView();

            // An empty page 1 clears any earlier rows before the empty-state check; an empty later
            // page leaves the existing rows in place.
            if (pageIndex == 1) {
                adapter.setList(null);
                adapter.refresh();
            }

            if (isAdapterEmpty()) {
                adjustEmptyViewMargin();
                showEmptyState();
            }
            isLoading = false;
        }

        // The status, medal and song helpers get the raw list on every network response, including
        // empty ones.
        if (feedBannerHelper != null) {
            feedBannerHelper.loadUserStatuses(tangFeedList);
            feedBannerHelper.loadMedals(tangFeedList);
        }
        if (feedSongHelper != null) {
            feedSongHelper.addOpusList(tangFeedList);
        }
    }

    private boolean isAdapterEmpty() {
        // A null adapter counts as not empty, so code that depends on emptiness does nothing
        // before initViews has run.
        return adapter != null && adapter.isEmpty();
    }

    private void showEmptyState() {
        if (emptyView == null) return;
        emptyView.setEmptyMessage(getString(R.string.ktv_dynamic_nearby_empty));
        setErrorDrawable(R.drawable.ktv_list_no_date_drawable);
        emptyView.showEmpty();
    }

    private boolean hasMoreData(EventDynamicNearbyInfo info) {
        if (info == null) {
            return true;
        }
        // Returns true for a null info or any getIsNext() value other than 1.
        return info.getIsNext() == 1 ? false : true;
    }

    private void handleDynamicFail(String errorMsg) {
        if (DebugLog.isEnabled()) {
            DebugLog.d(TAG, "handleDynamicFail");
        }
        isLoading = false;
        emptyView.hideAllView();
        listView.setVisibility(View.VISIBLE);
        listView.loadFinish(false);
        if (nearbyHintView != null) {
            nearbyHintView.setVisibility(View.GONE);
        }
        stopRefreshing();
        listView.hiddenFootLoading();

        // A failure after the initial phase: an empty list gets a full error or location view, a
        // filled list gets an inline message, and a network that is connected but not ready also
        // opens the settings screen.
        if (!firstRequest) {
            if (isAdapterEmpty()) {
                if (locationReady) {
                    showNetworkError(errorMsg, true);
                } else {
                    showLocationFailed();
                }
            } else {//非第一次请求
                // When the network is connected but not ready, the loading footer is just stopped,
                // because the settings screen opened below explains the failure.
                if (NetworkUtils.isNetworkConnected(context) && !UserPrefs.isNetworkReady()) {
                    if (listStateController != null) {
                        listStateController.stopLoading();
                    }
                } else {
                    showLoadError(errorMsg);
                }
            }
            if (NetworkUtils.isNetworkConnected(context) && !UserPrefs.isNetworkReady()) {
                DisplayUtils.openNetworkSettings(getActivity());//弹出流量wifi切换设置前提是网络连接正常
            }
        } else {
            // A failed initial load clears firstRequest and retries once from the network when
            // connected and located. Without a fix it shows the location failure if a result has
            // come back, and otherwise keeps the loading view until location arrives.
            firstRequest = false;
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showNetworkError(errorMsg, false);
            } else {
                pageIndex = 1;
                if (locationReady) {
                    // 首次加载,即有位置权限
                    emptyView.showLoading();
                    isLoading = true;
                    requestFeeds(0, aoiGaodeId, pageIndex, locationManager.getLongitude(), locationManager.getLatitude(), 0);
                } else if (locationReceived) {
                    showLocationFailed();
                } else {
                    emptyView.showLoading();
                }
            }
        }
    }

    private List<EventInfo> buildEventList(List<NearbyDynamicEntity> tangFeedList) {
        List<EventInfo> feedList = null;
        if (CollectionUtils.isNotEmpty(tangFeedList)) {
            DynamicPeopleListEventInfo lbsOpusEventInfo = null;
            // The opus row is an event of type 203 built from lbsOpusList.
            if (this.lbsOpusList != null) {
                lbsOpusEventInfo = new DynamicPeopleListEventInfo();
                lbsOpusEventInfo.setOpusInfo(lbsOpusList);
                lbsOpusEventInfo.setEventType(203);
            }
            feedList = adapter.buildItems(tangFeedList);
            if (lbsOpusEventInfo != null) {
                if (CollectionUtils.isEmpty(feedList)) {
                    feedList = new ArrayList<>();
                    feedList.add(lbsOpusEventInfo);
                } else {
                    // The opus row goes at index 1, after the first feed item: built rows A, B, C
                    // become A, opus, B, C. If the built list is empty, the opus row becomes its
                    // only item.
                    feedList.add(1, lbsOpusEventInfo);
                }
            }
        }
        // Cleared on every call, so the opus row appears in at most one built list per page-1
        // response.
        lbsOpusList = null;
        return feedList;
    }

    /**
     * 加载动态打赏信息
     */
    private void loadSendGiftInfo(List<Long> categoryIds, List<Long> singerIds, final List<NearbyDynamicEntity> entities) {
        // Cached or network gift data is chosen by firstRequest. Success and failure both end in
        // onSendGiftInfoLoaded; on failure the previous sendGiftInfos are kept, and both callbacks
        // stop if the fragment is no longer alive.
        SendGiftRequest request = new SendGiftRequest(context);
        SendGiftRequest.SendGiftCallback callback = new SendGiftRequest.SendGiftCallback() {
            @Override
            public void onSuccess(Object object) {
                List<EventSendGiftInfo> entityList = (List<EventSendGiftInfo>) object;
                onGiftsLoaded(entityList);
            }

            @Override
            public void onFail(int errCode, String statusMsg, ProtocolError error) {
                if (!isAlive()) return;
                onSendGiftInfoLoaded(entities);
            }

            private void onGiftsLoaded(List<EventSendGiftInfo> list) {
                if (!isAlive()) return;
                // A null result becomes an empty list, so onSendGiftInfoLoaded can loop over it
                // safely.
                sendGiftInfos = list == null ? new ArrayList<EventSendGiftInfo>() : list;
                onSendGiftInfoLoaded(entities);
            }
        };
        if (firstRequest) {// 第一次用缓存请求
            if (DebugLog.isEnabled()) {
                DebugLog.d(TAG, "getSendGiftInfo cache");
            }
            request.requestFromCache(GlobalUser2.getKugouUserId(), categoryIds, singerIds, 5, callback);
        } else {
            request.requestFromNetwork(GlobalUser2.getKugouUserId(), categoryIds, singerIds, 5, callback);
        }
    }

    private void onSendGiftInfoLoaded(List<NearbyDynamicEntity> entities) {
        emptyView.hideAllView();
        stopRefreshing();
        // feedEntities is rebuilt on every call; each entity gets the send-gift player of the
        // first gift entry with the same feed id, and entities without a match are added
        // unchanged.
        feedEntities.clear();
        for (int i = 0; i < entities.size(); i++) {
            NearbyDynamicEntity entity = entities.get(i);
            for (EventSendGiftInfo giftInfo : sendGiftInfos) {
                if (giftInfo.getFeedId() == entity.getFeedId()) {
                    entity.setSendGiftPlayer(giftInfo.getSendGiftPlayer());
                    break;
                }
            }
            feedEntities.add(entity);
        }

        if (DebugLog.isEnabled()) {
            DebugLog.d(TAG, "loadSendGiftInfoCompleted isFirstRequest:" + firstRequest);
        }
        // 第一次：缓存请求成功
        if (firstRequest) {
            // The initial phase shows the rows and calls finishCacheLoad, without increasing
            // pageIndex; network results replace the list on page 1 or append on later pages, and
            // then increase pageIndex.
            List<EventInfo> feedList = buildEventList(feedEntities);
            adapter.setList(feedList);
            cacheShown = true;
            finishCacheLoad();
        } else {
            if (pageIndex == 1) {
                // 下拉刷新
                if (CollectionUtils.isNotEmpty(feedEntities)) {
                    List<EventInfo> feedList = buildEventList(feedEntities);
                    adapter.setList(feedList);
                    showUpdatedToast();
                    adapter.refresh();
                }
            } else {
                //加载更多
                List<EventInfo> feedList = adapter.buildItems(feedEntities);
                if (CollectionUtils.isNotEmpty(feedList)) {
                    adapter.addData(feedList);
                }
            }
            pageIndex++;
        }
        isLoading = false;
    }

    private void showLoadError(String errorMsg) {
        // An empty message is replaced, and having no connection overrides any server message.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "";
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            errorMsg = "似乎没有网络哦";
        }
        if (listStateController != null) {
            listStateController.showLoadingMessage(errorMsg);
        }
    }

    private void showNetworkError(String errorMsg, boolean loadMore) {
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "";
        }
        // The checks run in this order, so "no connection" wins over the network-not-ready text,
        // which in turn wins over the server message.
        if (!UserPrefs.isNetworkReady()) {
            errorMsg = getResources().getString(R.string.ktv_only_wifi_connect_tips);
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            errorMsg = "似乎没有网络哦";
        }
        setErrorDrawable(R.drawable.icon_network_error);
        // loadMore true shows the message through the list's loading controller; false fills the
        // full-screen error view.
        if (loadMore) {
            if (listStateController != null) {
                listStateController.updateMessage(errorMsg);
            }
        } else {
            emptyView.setErrorMessage(errorMsg);
            emptyView.showError();
        }
        if (nearbyHintView != null) {
            nearbyHintView.setVisibility(View.GONE);
        }
        adjustEmptyViewMargin();
    }

    private void adjustEmptyViewMargin() {
        // The 35 dp top margin is applied only when the parent is KtvMainFragment and the empty
        // view sits in a RelativeLayout.
        if (!(getParentFragment() instanceof KtvMainFragment)) return;
        if (emptyView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            int margin = DisplayUtil.dipToPx(context, 35.0F);
            ((RelativeLayout.LayoutParams) emptyView.getLayoutParams()).topMargin = margin;
        }
    }

    private void showLocationFailed() {
        // 1: no location permission, 2: location failed
        int failedType;
        // Type 1 means the app lacks location permission; type 2 means the permission is granted
        // but no location came back.
        if (!locationManager.hasLocationPermission()) {
            failedType = 1;
        } else {
            failedType = 2;
        }

        if (listStateController != null) {
            listStateController.stopLoading();
        }
        setErrorDrawable(R.drawable.ktv_location_failed);
        // An empty list without permission hides the list, disables pulling and shows the
        // permission hint, with the guide dialog when the page is visible. Any other empty case
        // shows the error view.
        if (isAdapterEmpty()) {
            if (failedType == 1 && nearbyHintView != null) {
                emptyView.hideAllView();
                listView.setVisibility(View.GONE);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                nearbyHintView.setVisibility(View.VISIBLE);
                if (!isHidden) {
                    showPermissionGuide();
                }
            } else {
                if (nearbyHintView != null) {
                    nearbyHintView.setVisibility(View.GONE);
                }
                emptyView.setErrorMessage("");
                adjustEmptyViewMargin();
                emptyView.showError();
                emptyView.getErrorTextView().setText("");
                TextView tv2 = emptyView.getSecondErrorTextView();
                tv2.setText("");
                tv2.setVisibility(View.VISIBLE);
                emptyView.showError();
                tv2.setVisibility(View.VISIBLE);
                // Pending timeout 101 is removed; after a refusal, permissionDenied is used up and
                // nothing is requested, otherwise the permission is requested again and
                // onRetryClicked runs if it is granted.
                if (!LocationUtils.hasLocationPermission(context)) {
                    if (getHandler() != null) {
                        getHandler().removeMessages(101);
                    }
                    if (permissionDenied) {
                        permissionDenied = false;
                        return;
                    }
                    LocationUtils.requestLocationPermissionWithRationale(this, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            onRetryClicked();
                        }
                    }, null, null, TAG + 2);
                }
            }
        } else if (!isHidden) {
            // With rows already shown, the failure appears only as a toast while the page is
            // visible, so the rows stay in place.
            if (failedType == 1) {
                ToastUtils.show(context, getResources()
                        .getString(R.string.ktv_location_fail_system_setting_guide_text));
            } else {
                ToastUtils.show(context, getResources()
                        .getString(R.string.ktv_lbs_error_network_no_icon));
            }
            emptyView.hideAllView();
        }
    }

    /**
     * 请求附近动态LbsPlace
     */
    private void requestNearbyLocation(double userLatitude, double userLongitude, boolean roundOff) {
        // The roundOff flag is passed on to reverseGeocode; the result arrives in
        // locationCallback.
        if (locationHelper != null) {
            locationHelper.reverseGeocode(userLatitude, userLongitude, roundOff);
        }
    }

    @Override
    public View getScrollableView() {
        if (listView == null) {
            return null;
        }
        // The visible list wins; when the list is hidden, a visible location-failure scroll view
        // is used; otherwise the list's inner view is returned.
        if (listView.getVisibility() == View.VISIBLE) {
            return listView.getRefreshableView();
        }
        if (null != locationFailScrollView && locationFailScrollView.isShown()) {
            return locationFailScrollView;
        }
        return listView.getRefreshableView();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg == null) return;
        // Message 100, set by retryLocation, refreshes if a fix arrived and otherwise shows the
        // failure; message 101, set by onRetryClicked, only shows the failure if there is still no
        // fix.
        if (msg.what == 100) {
            if (DebugLog.isEnabled()) {
                DebugLog.d(TAG, "handlerMessage afreshNetData");
            }
            removeRefreshMessages();
            if (!isAlive()) return;
            if (locationReady) {
                refreshFeeds();
            } else {
                showLocationFailed();
            }
        } else if (msg.what == 101) {
            removeRefreshMessages();
            if (!isAlive()) return;
            if (!locationReady) {
                showLocationFailed();
            }
        }
    }

    private void removeRefreshMessages() {
        // Clears both location timeouts; this is called when a location result arrives, when
        // either timeout fires and in onDestroyView.
        if (getHandler() != null) {
            getHandler().removeMessages(100);
        }
        if (getHandler() != null) {
            getHandler().removeMessages(101);
        }
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.updateSkin();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onParentRefresh(PullToRefreshBase<KtvScrollableLayout> pullToRefreshBase) {
        // The parent's pull is handled exactly like a pull on this list; the argument is not used.
        onPullRefresh();
    }

    @Override
    public boolean isPageHidden() {
        return isHidden;
    }

    @Override
    public void onTabReselected() {
        // Does something only when isConfigFlag1005 is true: it scrolls to the top and then uses
        // the same refresh decision as after a cache load.
        if (!ConfigFlagChecker.isConfigFlag1005()) return;
        if (this.listView == null) return;
        this.listView.setSelection(0);
        this.autoRefreshIfNeeded();
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        try {
            // Any failure in data collection is swallowed so that the visibility change is still
            // applied.
            DataCollector.getInstance().collect((Object) this);
        } catch (Throwable ignored) {
        }
        onPageSelected(isVisible);
    }

    private LocationResolver.Callback locationCallback = new LocationResolver.Callback() {
        // A resolved place stores aoiGaodeId and marks a location result as received. While
        // hidden, only the loading state is cancelled. Otherwise a pending retry refreshes the
        // feed, and a first load or an empty list starts a load with firstRequest set unless one
        // is already running.
        @Override
        public void onPlaceResolved(String locationStr, String address, LatLonPoint latLonPoint) {
            if (context != null && locationStr != null) {
                aoiGaodeId = locationStr;
                locationReceived = true;
                if (isHidden) {
                    if (listStateController != null) {
                        listStateController.cancelLoading();
                    }
                    return;
                }
                if (lbsRetryPending && !DynamicNearbyFragment.this.isLoading) {
                    refreshFeeds();
                } else if (firstRequest || isAdapterEmpty()) {
                    if (DynamicNearbyFragment.this.isLoading) return;
                    emptyView.showLoading();
                    DynamicNearbyFragment.this.firstRequest = true;
                    DynamicNearbyFragment.this.isLoading = true;
                    dataLoader.loadFeeds(0, aoiGaodeId, pageIndex, userLongitude, userLatitude, 0);
                }
            } else {
                // A null place or a missing context only cancels the loading state; no request is
                // made.
                if (listStateController != null) {
                    listStateController.cancelLoading();
                }
            }
        }

        @Override
        public void onCoordinateOnly(double lat, double lon) {
        }

        @Override
        public void onFailure() {
            // A geocode failure still counts as a location result and refreshes with the current
            // aoiGaodeId when a retry is pending or the list is empty.
            locationReceived = true;
            if (lbsRetryPending || isAdapterEmpty()) {
                refreshFeeds();
            }
        }
    };
}
