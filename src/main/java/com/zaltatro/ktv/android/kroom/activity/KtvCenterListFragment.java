/*
 * Shows a paged grid of rooms for one tab, chosen by the "index" argument, and joins a room when
 * an item is tapped. onViewCreated reads the arguments and picks an adapter and grid layout.
 * loadByTabType then either loads at once or, for tab 2, first obtains a location through
 * LbsLocationManager. loadRooms sends one of several room requests of fifty rooms a page, and two
 * anonymous callbacks write the results into the adapter, the empty view and the list footer. The
 * loading flag, pageIndex and totalNum are shared by the request code and the callbacks, so only
 * one request runs at a time and each page builds on the previous one.
 */
package com.zaltatro.ktv.android.kroom.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.callback.RefreshCallback;
import com.zaltatro.ktv.android.common.helper.LbsLocationManager;
import com.zaltatro.ktv.android.common.helper.LocationEvents;
import com.zaltatro.ktv.android.common.loading.LoadingController;
import com.zaltatro.ktv.android.common.widget.KtvEmptyView;
import com.zaltatro.ktv.android.common.widget.KtvPTRGridListView;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.common.widget.listview.KtvGridListView;
import com.zaltatro.ktv.android.dynamic.KtvSwipeBaseFragment;
import com.zaltatro.ktv.android.kroom.adapter.BaseRoomAdapter;
import com.zaltatro.ktv.android.kroom.adapter.CardRoomAdapter;
import com.zaltatro.ktv.android.kroom.adapter.RoomAdapter;
import com.zaltatro.ktv.android.kroom.config.RoomConfigManager;
import com.zaltatro.ktv.android.kroom.entity.CardRoom;
import com.zaltatro.ktv.android.kroom.entity.RecommendRoomList;
import com.zaltatro.ktv.android.kroom.entity.Room;
import com.zaltatro.ktv.android.kroom.entity.RoomList;
import com.zaltatro.ktv.android.kroom.request.CenterRoomListRequest;
import com.zaltatro.ktv.android.kroom.request.RecommendRoomRequest;
import com.zaltatro.ktv.android.kroom.request.RoomListRequest;
import com.zaltatro.ktv.android.kroom.request.TagRoomListRequest;
import com.zaltatro.ktv.android.main.activity.KtvXMainFragment;
import com.zaltatro.ktv.android.model.LocationRequestEvent;
import com.zaltatro.ktv.android.nearby.delegate.NearbyHintView;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

/**
 * Ktv 中心化直播列表
 */
@FragmentId(727323722)
public class KtvCenterListFragment extends KtvSwipeBaseFragment
        implements SkinAware, ScrollableHelper.ScrollableContainer {
    private final String logTag = "KtvCenterListFragment";

    private NearbyHintView locationBar;
    private KtvPTRGridListView roomListView;
    private BaseRoomAdapter adapter;
    private KtvEmptyView emptyView;
    private LoadingController loadingHelper;

    public static int COME_FROM_NEARBY = 2; //附近
    public static int COME_FROM_LIVE = 3; //专区入口

    /**
     * Zero-based index of the next page to request. Each successful page that leaves more rooms
     * advances it, and reloadList resets it to 0. Page 0 replaces the adapter contents; later
     * pages append.
     */
    private int pageIndex = 0;
    /**
     * Total room count reported by the last center or tag response, compared with pageIndex to
     * decide whether more pages remain.
     */
    private int totalNum = 0;

    /**
     * Decides both the adapter layout and the request sent. It is read from the "index" argument
     * in initViews and defaults to 0.
     */
    private int tabIndex;
    /**
     * Read from "flag_live_come_from"; when it equals COME_FROM_LIVE, isFromLiveScene returns
     * true.
     */
    private int liveComeFrom;//入口来源
    /**
     * Receives onRefreshDone after each response. Setting it through setRefreshCallback also
     * triggers a full reload.
     */
    private RefreshCallback loadCallback;

    private boolean firstLoad = true;
    /**
     * Blocks a second loadRooms call while a request is pending. Each callback clears it first,
     * even when the parent is no longer alive, so a late response never leaves it set.
     */
    private boolean loading = false;//用于异步请求的loading状态判断，不影响ui loading显示

    public KtvCenterListFragment() {
    }

    private void resetListState() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_kroom_center_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run before the other calls here, because it reads tabIndex and creates
        // the adapter, empty view and loadingHelper that reportEnterEvent and the load path use.
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        reportEnterEvent(true);
        loadByTabType();

        DisplayUtils.setFullScreen(getActivity(), false);
    }

    /**
     * Tabs 0, 1, 3, 4 and 5 request rooms directly, tab 2 first obtains coordinates, and any other
     * index sends nothing. The location bar is hidden up front so that only showLocationError can
     * bring it back.
     */
    private void loadByTabType() {
        if (locationBar != null) {
            locationBar.setVisibility(View.GONE);
        }
        if (tabIndex == 0 || tabIndex == 1 || tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
            loadRooms(false);
        } else if (tabIndex == 2) {
            if (LocationUtils.hasLocationPermission(this)) {
                //以前有权限
                requestLocation();
            } else {
                // Each of the three callbacks passed here leads to requestLocation, so a granted,
                // denied or rationale outcome all go on to a location attempt.
                LocationUtils.requestLocationPermissionWithRationale(this, this::onPermissionGranted,
                        this::onPermissionDenied, this::requestLocation, "LBSNearbyBaseFragment");
            }
        }
    }

    private void onPermissionGranted(List permissions) {
        requestLocation();
    }

    /**
     * A denial still attempts a location, so onLocationFail can fall back to stored coordinates or
     * show the location error.
     */
    private void onPermissionDenied(List permissions) {
        requestLocation();
    }

    /**
     * 请求经纬度信息
     */
    private void requestLocation() {
        LocationUtils.enableLocation();
        LbsLocationManager locationManager = LbsLocationManager.getInstance(context);
        // On success the coordinates are stored and rooms load. On failure the last stored
        // coordinates are reused only if both are above zero; otherwise the location error is
        // shown.
        locationManager.setLocationListener(new LocationEvents.LocationListener() {

            @Override
            public void onLocationSuccess(LocationEvents.LocationInfo locationInfo, int locationType) {
                latitude = locationInfo.latitude;
                longitude = locationInfo.longitude;
                loadRooms(false);
            }

            @Override
            public void onLocationFail(int locationType) {
                if (latitude > 0 && longitude > 0) {
                    loadRooms(false);
                } else {
                    showLocationError();
                    // When hosted in KtvXMainFragment no LocationRequestEvent is posted; in any
                    // other parent the event goes to the default EventBus.
                    if (getParentFragment() instanceof KtvXMainFragment) {
                        return;
                    }
                    EventBus.getDefault().post(new LocationRequestEvent());
                }
            }
        });
        locationManager.requestLocation(CellParams.create("KtvCenterList"));
    }

    private void initViews(View view) {
        locationBar = new NearbyHintView(this, view);
        addDelegate(locationBar);
        // Arguments must be read before the adapter is chosen, because tabIndex decides the layout
        // below.
        Bundle data = getArguments();
        if (data != null) {
            tabIndex = data.getInt("index", 0);
            liveComeFrom = data.getInt("flag_live_come_from", 0);
        }

        roomListView = (KtvPTRGridListView) view.findViewById(R.id.ktv_room_list_grid);
        // With config flag 1005 the type defaults to 0. On tab 1, a value of 0 gives the
        // two-column CardRoomAdapter grid, 1 gives a plain RoomAdapter list, and any other value
        // gives a white-style two-column RoomAdapter grid. Every other tab gets the plain
        // RoomAdapter.
        if (ConfigFlagChecker.isConfigFlag1005()) {
            displayMode = RoomConfigManager.getInstance().getRecommendTabType(0);
            //上划推荐页
            if (tabIndex == 1 && displayMode != 0) {
                if (displayMode == 1) {
                    adapter = new RoomAdapter(this);
                    adapter.setListType(tabIndex);
                    adapter.setWhiteStyle(false);
                    roomListView.setAdapter(adapter);
                } else {
                    adapter = new RoomAdapter(this);
                    adapter.setListType(tabIndex);
                    adapter.setWhiteStyle(true);
                    roomListView.getRefreshableView().setHorizontalSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 4.0F));
                    roomListView.getRefreshableView().setLeftSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F));
                    roomListView.getRefreshableView().setRightSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F));
                    roomListView.setAdapterByDisPlayMode(adapter, 1);
                    roomListView.getRefreshableView().setNumColumns(2);
                }
            } else if (tabIndex == 1 && displayMode == 0) {//卡片
                // A CardRoomAdapter here is what makes isRecommendMode true, which switches tab 1
                // to RecommendRoomRequest and CardRoom click handling.
                adapter = new CardRoomAdapter(getActivity());
                roomListView.getRefreshableView().setHorizontalSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 9.0F));
                roomListView.getRefreshableView().setVerticalSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 18.0F));
                roomListView.getRefreshableView().setLeftSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F));
                roomListView.getRefreshableView().setRightSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F));
                roomListView.setAdapterByDisPlayMode(adapter, 1);
                roomListView.getRefreshableView().setNumColumns(2);
            } else {
                adapter = new RoomAdapter(this);
                adapter.setListType(tabIndex);
                adapter.setWhiteStyle(false);
                roomListView.setAdapter(adapter);
            }
        } else {
            // Without the flag the type defaults to DEFAULT_RECOMMEND_ROOM_TYPE (3). Only tab 1
            // with type 3 gets the white two-column grid, and CardRoomAdapter is not used, so tab
            // 1 loads through CenterRoomListRequest.
            displayMode = RoomConfigManager.getInstance().getRecommendTabType(DEFAULT_RECOMMEND_ROOM_TYPE);
            //上划推荐页
            if (tabIndex == 1 && displayMode == DEFAULT_RECOMMEND_ROOM_TYPE) {
                adapter = new RoomAdapter(this);
                adapter.setListType(tabIndex);
                adapter.setWhiteStyle(true);
                roomListView.getRefreshableView().setHorizontalSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 4.0F));
                roomListView.getRefreshableView().setLeftSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F));
                roomListView.getRefreshableView().setRightSpacing(DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F));
                roomListView.setAdapterByDisPlayMode(adapter, 1);
                roomListView.getRefreshableView().setNumColumns(2);
            } else {
                adapter = new RoomAdapter(this);
                adapter.setListType(tabIndex);
                adapter.setWhiteStyle(false);
                roomListView.setAdapter(adapter);
            }
        }
        roomListView.setLoadMoreEnable(true);
        // Pull-down refresh is disabled while load-more stays on, so new pages come only from
        // onPullUpToRefresh.
        roomListView.setMode(PullToRefreshBase.Mode.DISABLED);
        roomListView.getRefreshableView().setSelection(0);

        emptyView = (KtvEmptyView) view.findViewById(R.id.ktv_empty_view);
        emptyView.showLoading();

        // setListeners needs the adapter already set. loadingHelper is created right after, and
        // loadRooms depends on it.
        setListeners();
        loadingHelper = new LoadingController(emptyView, this);
    }

    private boolean isFromLiveScene() {
        return liveComeFrom == COME_FROM_LIVE;
    }

    /**
     * isManual is true only for the single automatic retry started from the center callback's
     * onFail. It is copied into that callback's isFilterChanged flag for every tab, including
     * recommend requests, whose own callback does not read it.
     */
    private void loadRooms(boolean isManual) {
        if (loading) {
            return;
        }
        loading = true;
        callback.onFilterChanged(isManual);
        // Only a non-retry load on an empty list shows the full loading state; loads that add
        // later pages leave the empty view as it is.
        if (!isManual && adapter.isEmpty()) {
            emptyView.showLoading();
        }

        if (!isManual) {
            loadingHelper.resetLoader(false, this);
        }

        // Every request asks for pageIndex with a page size of 50, matching the cap and
        // end-of-list checks in the callbacks. The trailing integer given to TagRoomListRequest
        // and RoomListRequest differs per tab.
        if (tabIndex == 1) {
            if (isRecommendMode()) { //推荐房间单独请求
                RecommendRoomRequest recommendRoomRequest = new RecommendRoomRequest(context);
                recommendRoomRequest.fetchRecommendList(recommendCallback, pageIndex, 50);
            } else {
                new CenterRoomListRequest(context).requestCenterList(callback, isManual, pageIndex, 50);
            }
        } else if (tabIndex == 4) {//同龄
            new TagRoomListRequest(context).requestTagRoomList(callback, isManual, pageIndex, 50, 1);
        } else if (tabIndex == 5) {//找朋友
            new RoomListRequest(context).requestRoomList(callback, isManual, pageIndex, 50, 2);
        } else if (tabIndex == 0) {//热歌
            new TagRoomListRequest(context).requestTagRoomList(callback, isManual, pageIndex, 50, 4);
        } else if (tabIndex == 2) {//附近
            // The nearby tab sends the stored latitude and longitude as "la" and "lo". These hold
            // the last successful fix, or 0.0 if none has arrived.
            TagRoomListRequest request = new TagRoomListRequest(context);
            request.addParam("la", (Object) String.valueOf(latitude));
            request.addParam("lo", (Object) String.valueOf(longitude));
            request.requestTagRoomList(callback, isManual, pageIndex, 50, 3);
        } else if (tabIndex == 3) {//抢麦
            new TagRoomListRequest(context).requestTagRoomList(callback, isManual, pageIndex, 50, 5);
        }
    }

    /**
     * Receives responses for every tab except tab 1 in card mode. It updates the adapter, footer,
     * empty view and paging state.
     */
    private CenterRoomListRequest.CenterRoomListCallback callback = new CenterRoomListRequest.CenterRoomListCallback() {

        // Set by loadRooms before each request to its isManual argument, so it is true only while
        // the retry request is pending.
        private boolean isFilterChanged = false;

        @Override
        public void onSuccess(RoomList sender) {
            handleRoomList(sender);
        }

        @Override
        public void onFilterChanged(boolean isFilterChanged) {
            this.isFilterChanged = isFilterChanged;
        }

        // A null response ends the load, showing the empty view only if the adapter holds nothing.
        // Otherwise the list is capped at 50 rooms; page 0 replaces the adapter and scrolls to the
        // top, and later pages drop rooms already shown before appending.
        protected void handleRoomList(RoomList sender) {
            loading = false;
            // If the parent is gone or not alive, the response is dropped after loading is
            // cleared, and the views are left untouched.
            if (!isParentAlive()) {
                return;
            }
            if (sender == null) {
                if (!isFilterChanged) {
                    loadingHelper.dismissLoading();
                }
                roomListView.hiddenFootLoading();
                roomListView.onRefreshComplete();
                if (loadCallback != null) {
                    loadCallback.onRefreshDone();
                }
                if (adapter.isEmpty()) {
                    emptyView.showEmpty();
                }
                return;
            }

            if (!isFilterChanged) {
                loadingHelper.dismissLoading();
            }
            roomListView.onRefreshComplete();
            if (loadCallback != null) {
                loadCallback.onRefreshDone();
            }
            emptyView.hideAllView();
            totalNum = sender.getTotal_num();
            List<Room> roomList = sender.getRoom_list();
            if (!CollectionUtils.isEmpty((Collection<?>) roomList)) {
                if (roomList.size() > 50) {
                    // subList returns a view of the first 50 rooms, and removeRoomsIn below may
                    // remove entries through that view.
                    roomList = roomList.subList(0, 50);
                }
                if (pageIndex == 0) {
                    resetListState();
                    adapter.setList(roomList);
                    scrollToTop();
                } else {
                    removeRoomsIn(adapter.getItems(), roomList); //移除已加载的房间
                    adapter.addData(roomList);
                }

                //加载完成
                if (pageIndex * 50 >= totalNum || 50 >= totalNum) {
                    roomListView.loadFinish(true);
                } else {//没有加载完
                    roomListView.loadFinish(false);
                    if (pageIndex == 0) {
                        roomListView.hiddenFootLoading();
                    }
                    pageIndex++;
                }
            } else {
                // An empty room list ends paging. The empty view appears only on page 0 with
                // nothing loaded.
                roomListView.loadFinish(true);
                if (pageIndex == 0 && adapter.isEmpty()) {//暂无房间
                    emptyView.showEmpty();
                }
            }

            if (firstLoad) {
                firstLoad = false;
            }
        }

        @Override
        public void onFail(int errorCode, String errorMessage, ProtocolError error) {
            // Logs only in debug builds, then clears loading before the alive check.
            if (DebugLog.isDebug()) {
                Log.e(logTag, " errorCode:" + errorCode + " msg:" + errorMessage + " type:" + error);
            }
            loading = false;
            if (!isParentAlive()) {
                return;
            }

            roomListView.onRefreshComplete();

            if (loadCallback != null) {
                loadCallback.onRefreshDone();
            }

            // Uses only pageIndex*50 against the last known totalNum. If a first page fails while
            // totalNum is still 0, the list is marked finished.
            if (pageIndex * 50 >= totalNum) {
                roomListView.loadFinish(true);
            } else {
                roomListView.loadFinish(false);
            }

            roomListView.hiddenFootLoading();

            String tips = errorMessage;

            // The error is shown only on the retry with an empty list, preferring the message
            // saved from the first failure. The saved message is then cleared so a later failure
            // starts fresh.
            if (adapter.getCount() == 0 && isFilterChanged) {
                if (!TextUtils.isEmpty(lastErrorMessage)) {
                    tips = lastErrorMessage;
                }
                showErrorMessage(tips);
                lastErrorMessage = "";
            }

            if (firstLoad) {
                firstLoad = false;
            }

            // A first-page failure on an empty list, when it is not itself the retry, saves the
            // message and retries once through loadRooms(true). That retry sets isFilterChanged,
            // so a second failure takes the other branches and no further retry follows. With
            // rooms already shown, the message goes to loadingHelper instead.
            if (!isFilterChanged && pageIndex == 0 && adapter.getCount() == 0) {
                lastErrorMessage = errorMessage;
                loadRooms(true);    //无筛选再请求一次
            } else {
                if (adapter.getCount() > 0) {
                    loadingHelper.showLoadingMessage(tips);
                }
            }
        }

        private boolean isParentAlive() {
            // Responses are applied only while the parent is a live KtvBaseFragment, so a fragment
            // with no parent drops every response.
            return getParentFragment() != null
                    && getParentFragment() instanceof KtvBaseFragment
                    && ((KtvBaseFragment) getParentFragment()).isAlive();
        }
    };

    /**
     * 记录首次加载失败的信息，重试仍失败时显示
     */
    private String lastErrorMessage = "";

    private double latitude;
    private double longitude;

    private int displayMode;
    private static final int DEFAULT_RECOMMEND_ROOM_TYPE = 3;

    /**
     * Handles RecommendRoomRequest pages of CardRoom items, which are used only for tab 1 in card
     * mode.
     */
    private RecommendRoomRequest.RecommendRoomCallback recommendCallback = new RecommendRoomRequest.RecommendRoomCallback() {
        @Override
        public void onSuccess(RecommendRoomList sender) {
            handleRecommendList(sender);
        }

        // Unlike the center callback, it always dismisses loading and judges the end of the list
        // by page size alone. It advances pageIndex after every non-null page, even one with fewer
        // than 50 rooms.
        protected void handleRecommendList(RecommendRoomList sender) {
            loading = false;
            if (!isParentAlive()) {
                return;
            }

            loadingHelper.dismissLoading();
            // A missing response or list ends the load without changing pageIndex or the empty
            // view.
            if (sender == null || sender.room_list == null) {
                roomListView.hiddenFootLoading();
                roomListView.onRefreshComplete();
                if (loadCallback != null) {
                    loadCallback.onRefreshDone();
                }
                return;
            }
            List<CardRoom> list = sender.room_list;
            // A page shorter than 50 marks the end: 50 rooms leaves load-more on, while 37
            // finishes it.
            roomListView.loadFinish(list.size() < 50);
            if (pageIndex == 0) {
                adapter.setList(list);
                roomListView.onRefreshComplete();
                if (loadCallback != null) {
                    loadCallback.onRefreshDone();
                }
            } else {
                // Later pages are filtered in place by removeExistingRooms, which matches with the
                // list's contains and so relies on CardRoom equality.
                adapter.addData(removeExistingRooms(list)); //移除已加载的房间
            }
            pageIndex++;
            // The empty view follows the adapter count after the update, so a page-0 result with
            // no rooms shows the empty state.
            if (adapter.getCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.hideAllView();
            }
        }


        @Override
        public void onFail(int errorCode, String errorMessage, ProtocolError error) {
            if (DebugLog.isDebug()) {
                Log.e(logTag, " errorCode:" + errorCode + " msg:" + errorMessage + " type:" + error);
            }

            loading = false;
            if (!isParentAlive()) {
                return;
            }

            String tips = errorMessage;

            // With nothing shown, the error goes to showErrorMessage; otherwise loadingHelper
            // shows it over the existing items. This callback never retries.
            if (adapter.getCount() == 0) {
                showErrorMessage(tips);
            } else {
                loadingHelper.showLoadingMessage(tips);
            }

            roomListView.hiddenFootLoading();
            roomListView.onRefreshComplete();

            if (loadCallback != null) {
                loadCallback.onRefreshDone();
            }
        }

        private boolean isParentAlive() {
            return getParentFragment() != null
                    && getParentFragment() instanceof KtvBaseFragment
                    && ((KtvBaseFragment) getParentFragment()).isAlive();
        }

        /**
         * 移除已加载的房间
         */
        private List<CardRoom> removeExistingRooms(List<CardRoom> loadRooms) {
            // Removes, through the iterator, each incoming room the adapter already holds. It
            // changes and returns the same list and runs one contains check per room.
            Iterator<CardRoom> it = loadRooms.iterator();
            while (it.hasNext()) {
                CardRoom room = it.next();
                if (adapter.getItems().contains(room)) {
                    it.remove();
                }
            }

            return loadRooms;
        }
    };

    private boolean isRecommendMode() {
        // Card mode is identified only by the adapter's class, which initViews sets once.
        if (adapter != null && adapter instanceof CardRoomAdapter) {
            return true;
        }

        return false;
    }

    private void showErrorMessage(String msg) {
        String error = msg;
        // Without a network connection the server message is replaced by the no-network string.
        // The location bar is hidden so it does not appear alongside the error.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            error = getString(R.string.ktv_lbs_error_network_no_icon);
        }
        loadingHelper.updateMessage(error);

        if (locationBar != null) {
            locationBar.setVisibility(View.GONE);
        }
    }

    private void showLocationError() {
        String message = "";
        // Type 1 means location services are off and type 2 covers any other failure. With an
        // empty list, type 1 shows the location bar and type 2 shows the empty view's error with
        // the location-failed image; when rooms are already listed, only a toast appears.
        int type = 1;
        //先检测当前位置服务是否可用

        LbsLocationManager manager = LbsLocationManager.getInstance(context);
        if (!LocationUtils.isGpsOrNetworkEnabled(context)) {
            message = getResources().getString(R.string.ktv_lbs_error_location_not_open);
            type = 1;
        } else {
            message = getResources().getString(R.string.ktv_lbs_error_network);
            type = 2;
        }

        emptyView.hideAllView();
        if (adapter != null && adapter.getCount() > 0) {
            ToastUtils.show(KGCommonApplication.getContext(), message);
        } else {
            if (type == 1) {
                locationBar.setVisibility(View.VISIBLE);
            } else {
                locationBar.setVisibility(View.GONE);
                emptyView.setErrorDrawable(R.drawable.ktv_location_failed);
                emptyView.setErrorMessage(message);
                emptyView.showError();
            }
        }
    }

    /**
     * 判断已加载房间是否在要放入的房间列表中；加入则从要放入的房间列表中移除
     */
    private synchronized void removeRoomsIn(List<Room> roomList, List<Room> removeList) {
        // Returns at once if either list is null or empty. Ids are compared with == in a nested
        // loop, and matches are collected first and removed afterwards so the outer loop's indices
        // stay valid. The cost is about removeList size times roomList size, for example 50
        // incoming rooms against every loaded room.
        if (roomList == null || roomList.size() == 0 || removeList == null || removeList.size() == 0) {
            return;
        }

        List<Room> containList = new ArrayList<Room>();
        for (int i = 0; i < removeList.size(); i++) {
            Room room = removeList.get(i);
            for (int j = 0; j < roomList.size(); j++) {
                if (roomList.get(j).id == room.id) {
                    containList.add(room);
                    break;
                }
            }
        }
        //开始移除
        if (containList.size() > 0) {
            for (int i = 0; i < containList.size(); i++) {
                removeList.remove(containList.get(i));
            }
        }
    }

    /**
     * 监听事件
     */
    private void setListeners() {
        // Tapping the error view reloads the current tab, but only when the network check passes.
        // pageIndex is not reset here.
        emptyView.setErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (!DisplayUtils.checkNetworkAvailable(getContext())) {
                    return;
                }
                emptyView.showLoading();
                loadByTabType();
            }
        });

        roomListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KtvGridListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KtvGridListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KtvGridListView> refreshView) {
                // Without a network connection, pull-up only hides the footer and requests
                // nothing.
                if (!DisplayUtils.checkNetworkAvailable(context)) {
                    if (roomListView != null) {
                        roomListView.hiddenFootLoading();
                    }
                    return;
                }
                loadRooms(false);
            }
        });

        roomListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int totalVisibleItem, int totalItem) {
            }
        });

        // The listener's item type matches the adapter. CardRoom items are converted with
        // CardRoom.toRoom before joining.
        if (tabIndex == 1 && isRecommendMode()) { //推荐房间
            adapter.setOnItemClickListener(new BaseRoomAdapter.OnItemClickListener<CardRoom>() {

                @Override
                public void onItemClick(CardRoom data) {
                    quicklyJoinRoom(CardRoom.toRoom(data));
                }
            });
        } else {
            adapter.setOnItemClickListener(new BaseRoomAdapter.OnItemClickListener<Room>() {

                @Override
                public void onItemClick(Room data) {
                    // Tracks a click event only when liveComeFrom is 2, the value of
                    // COME_FROM_NEARBY.
                    if (liveComeFrom == 2) {//直播入口-附近
                        EventTracker.onEvent(context, "ktv_click_find_kroom");
                    }

                    quicklyJoinRoom(data);
                }
            });
        }
    }

    private void reloadList() {
        // Scrolls to the top even when offline. Offline it only ends the refresh; otherwise
        // pageIndex goes back to 0 so the next response replaces the list.
        scrollToTop();
        if (!DisplayUtils.checkNetworkAvailable(context)) {
            if (roomListView != null) {
                roomListView.onRefreshComplete();
            }
            return;
        }
        pageIndex = 0;
        loadByTabType();
    }


    /**
     * 快速加入房间
     */
    private void quicklyJoinRoom(final Room data) {
        // Joins asynchronously once the module is available. If the room container fragment class
        // is not registered, a warning toast appears and nothing is joined. The source argument is
        // "21" for the live-scene entry and "3" otherwise.
        KtvModuleManager.observeModule("FragmentStartHelper:quicklyJoinRoom").subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                KtvDialogFactory factory = (KtvDialogFactory) o;
                if (factory.getKtvTarget().getKtvSecondBaseFragmentClass(
                        "LoopLiveRoomContainerFragment") == null) {
                    ToastUtils.showWarning(context, "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    return;
                }
                factory.getKtvTarget().joinRoom(KtvCenterListFragment.this, data,
                        tabIndex, isFromLiveScene() ? "21" : "3");

            }
        }, new EmptyCallback());
    }

    @Override
    public void scrollToTop() {
        if (roomListView != null && roomListView.getRefreshableView() != null) {
            roomListView.getRefreshableView().scrollToTop();
        }
    }

    @Override
    public void updateSkin() {

    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        // isHidden is inherited state. Each time the tab becomes visible, the enter event is
        // reported again.
        isHidden = !isVisibleToUser;
        if (isVisibleToUser) {
            reportEnterEvent(false);
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

    }

    private void reportEnterEvent(boolean isFirst) {
        // Posts one enter event per tab. Tab 1 reports only when not opened from the live scene,
        // and indexes outside 0 to 5 report nothing.
        if (tabIndex == 1 && !isFromLiveScene()) {//直播入口-上划推荐
            EventTracker.onEvent(KGCommonApplication.getContext(), "ktv_kroom_recommend_enter");
        } else if (tabIndex == 2) {//直播入口-附近
            EventTracker.onEvent(KGCommonApplication.getContext(), "ktv_kroom_nearby_enter");
        } else if (tabIndex == 0) {//直播入口-热歌
            EventTracker.onEvent(KGCommonApplication.getContext(), "ktv_kroom_hot_enter");
        } else if (tabIndex == 4) {//直播入口-同龄
            EventTracker.onEvent(KGCommonApplication.getContext(), "ktv_kroom_age_enter");
        } else if (tabIndex == 5) {//直播入口-找朋友
            EventTracker.onEvent(KGCommonApplication.getContext(), "ktv_kroom_making_friends_enter");
        } else if (tabIndex == 3) {//直播入口-抢麦
            EventTracker.onEvent(KGCommonApplication.getContext(), "ktv_kroom_scramble_enter");
        }
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        // Errors from page tracking are swallowed so that visibility handling still runs.
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable ignored) {
        }
        this.onVisibilityChanged(isVisibleToUser);
    }

    @Override
    public View getScrollableView() {
        // Gives ScrollableHelper the inner grid, or null before the views exist.
        if (roomListView != null) return roomListView.getRefreshableView();
        return null;
    }

    public void setRefreshCallback(RefreshCallback callback) {
        this.loadCallback = callback;
        // The reload runs immediately, and online it reaches loadRooms, which reads the adapter
        // and emptyView. This method should therefore be called only after initViews has run.
        reloadList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the grid as changed by a configuration change and rebinds the adapter's views for
        // the new configuration.
        if (getScrollableView() != null && getScrollableView() instanceof KtvGridListView) {
            ((KtvGridListView) getScrollableView()).setConfigChange(true);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter contents without notifying, because the list view is being torn down.
        if (adapter != null) adapter.clearWithOutNotify();
    }
}
