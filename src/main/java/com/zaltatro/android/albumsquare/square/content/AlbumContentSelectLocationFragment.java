/*
 * Lets the user pick a place for album content. After location-permission and GPS checks it gets a
 * device fix, reverse-geocodes it into nearby points of interest, and lists them after a leading
 * "none" row. Typed text instead queues a keyword-search message, and loadMore pages keyword
 * results through searchPoi. The location, geocode and keyword callbacks all write the shared
 * locationList behind one adapter. Each request arms a delayed what=4 message on searchHandler
 * that its callback cancels. Tapping a row posts that entity on the default EventBus and closes
 * the page.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zaltatro.android.albumsquare.square.adapter.AlbumLocationAdapter;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.entity.AlbumLocationEntity;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCache;
import com.zaltatro.common.location.LocationCallback;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationProvider;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.location.amap.DefaultLocationOption;
import com.zaltatro.common.location.amap.LocationClientImpl;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 614061913)
public class AlbumContentSelectLocationFragment extends AlbumContentSearchBaseFragment {
    private static String TAG = AlbumContentSearchBaseFragment.class.getName();

    /**
     * Backs the adapter. The reverse-geocode callback rebuilds it and the keyword callback
     * replaces or extends it, so the position passed to onItemClick indexes into this list.
     */
    private List<AlbumLocationEntity> locationList = new ArrayList<>();
    /**
     * Set from the arguments. Only its poi id is used, to preselect the matching row.
     */
    private AlbumLocationEntity initialLocation;
    private AlbumLocationAdapter poiAdapter;

    /**
     * Last successful fix and its city. Being static, they outlive this fragment, so a new
     * instance starts with the previous values. afterTextChanged treats a zero latitude or
     * longitude as no fix, and searchPoi sends an empty city while cityName is null.
     */
    private static double lastLatitude;
    private static double lastLongitude;
    private static String cityName;

    /**
     * Maximum results per keyword page.
     */
    private final int pageSize = 20;

    /**
     * False makes the next keyword result replace the list and true appends it. afterTextChanged
     * sets it false and loadMore sets it true.
     */
    private static boolean appendMode;
    private PoiSearch poiSearch;
    private GeocodeSearch geocodeSearch;

    private LocationProvider locationClient;
    private LocationOptions locationOption;
    /**
     * Static and rebuilt by every startLocate; onDestroy detaches and clears it.
     */
    private static LocationCallback locationListener;

    /**
     * @param location 外部传进来的位置信息，用于默认选中
     */
    public static void startSelectLocation(AbsFrameworkFragment fragment, AlbumLocationEntity location) {
        // With a location, it travels under the "location" key that loadArguments reads. With
        // null, no arguments are passed, initialLocation stays null and the row with id "-1" is
        // preselected.
        if (location != null) {
            Bundle location_data = new Bundle();
            location_data.putSerializable("location", location);
            fragment.startFragment(AlbumContentSelectLocationFragment.class, location_data);
        } else {
            fragment.startFragment(AlbumContentSelectLocationFragment.class, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StatusBarUtils.setLightStatusBar(getActivity(), false);
        return inflater.inflate(R.layout.album_content_select_location_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads the passed location before the base setup runs, because initResultList reads
        // initialLocation to choose the preselected row.
        loadArguments();
        super.onViewCreated(view, savedInstanceState);
        searchInput.setHint("搜索地点");

    }

    private void loadArguments() {
        if (getArguments() != null) {
            initialLocation = (AlbumLocationEntity) getArguments().getSerializable("location");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("gaogq", "onResume: hasPermissions : " + LocationUtils.hasLocationPermission(this) + ", " +
                "isGPSOPen : " + GpsHelper.isGpsOpen(getApplicationContext()));
        // The first resume runs the full permission and GPS flow. Later resumes, such as coming
        // back from the settings opened by the GPS dialog, relocate only when permission is held
        // and GPS is now on.
        if (firstResume) {
            firstResume = false;
            requestLocationPermission();

        } else {
            if (LocationUtils.hasLocationPermission(this)) {
                if (GpsHelper.isGpsOpen(getApplicationContext())) {
                    startLocate();
                }
            }
        }

    }

    private void startLocate() {
        DebugLog.debug(TAG, "gaogq startLocate");
        // Arms the 15 s what=4 message first; the location callback removes it, so if no callback
        // arrives it fires after 15000 ms.
        startTimeoutCountdown(15);
        // Any earlier client is detached, stopped and destroyed before a new one replaces it, so
        // repeated calls from onResume or a 1902 geocode code do not leave an old client attached
        // to the static listener.
        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.removeListener(locationListener);
            }
            locationClient.stop();
            locationClient.destroy();
        }
        locationClient = new LocationClientImpl(KGCommonApplication.getContext());
        locationOption = new DefaultLocationOption();
        // Asks for address details, high accuracy and a 2000 ms interval; the city taken from the
        // result later scopes keyword searches.
        locationOption.setNeedAddress(true);
        locationOption.setAccuracy(LocationOptions.LocationAccuracy.Hight_Accuracy);
        locationOption.setInterval(2000L);
        locationClient.setOption(locationOption);
        createLocationListener();
        locationClient.setListener(locationListener);
        locationClient.setCellParams(CellParams.create("AlbumContentSelectLocationFragment"));

    }

    private void createLocationListener() {
        locationListener = new LocationCallback() {
            @Override
            public void onLocation(LocationResult locationResult) {
                // Every callback, successful or not, first cancels the pending what=4 message.
                if (searchHandler != null) {
                    searchHandler.removeMessages(4);
                }
                if (locationResult != null) {
                    DebugLog.debug(TAG, "gaogq onLocationChanged" + locationResult.toString());
                    // Error code 0 means the fix is stored in the static fields. A what=1 message
                    // carrying latitude, longitude and a distance of 5000 is then posted 100 ms
                    // later, and the fix is written to LocationCache. Any other code posts what=4
                    // with no delay instead of waiting out the 15 s.
                    if (locationResult.getErrorCode() == 0) {
                        locationResult.getAddress();
                        locationResult.getLocationDetail();
                        lastLatitude = locationResult.getLatitude();
                        lastLongitude = locationResult.getLongitude();
                        cityName = locationResult.getCity();
                        DebugLog.debug(TAG, "gaogq onLocationChanged lat:" + lastLatitude + ", lon:" + lastLongitude + ", cityName :" + cityName + ",Thread Name :" + Thread.currentThread().getName());

                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latitude", lastLatitude);
                        bundle.putDouble("longitude", lastLongitude);
                        bundle.putInt("distance", 5000);
                        msg.setData(bundle);
                        searchHandler.sendMessageDelayed(msg, 100L);
                        //保存定位结果
                        LocationCache.saveCache(locationResult.getLongitude(), locationResult.getLatitude(), locationResult.getProvince(), locationResult.getCityCode(), locationResult.getCity());


                    } else {
                        //定位失败
                        startTimeoutCountdown(0);
                        DebugLog.error(TAG, "gaogq location Error, ErrCode:"
                                + locationResult.getErrorCode() + ", errInfo:"
                                + locationResult.getErrorInfo());
                    }
                }
            }
        };
    }

    /**
     * Does nothing on devices without GPS. With GPS off it asks the user to turn it on; otherwise
     * it starts locating.
     */
    private void locateIfGpsEnabled() {
        if (GpsHelper.isGpsSupported(getApplicationContext())) {
            if (!GpsHelper.isGpsOpen(getApplicationContext())) {
                showGpsOpenDialog();
            } else {
                startLocate();
            }
        }
    }

    /**
     * Cleared on the first onResume, so the permission flow runs once per instance.
     */
    private boolean firstResume = true;

    /**
     * 申请权限
     */
    private void requestLocationPermission() {

        // Without permission a rationale dialog is shown. Cancelling it, or denying the request,
        // hides the list and shows a retry toast. Granting leads to the same GPS check as a
        // permission already held.
        if (LocationUtils.hasLocationPermission(this)) {
            locateIfGpsEnabled();
        } else {
            KGCommonRational rationale = new KGCommonRational.Builder(getActivity())
                    .setTitleResId(com.zaltatro.common.R.string.comm_rational_location_ask)
                    .setContentResId(com.zaltatro.common.R.string.comm_rational_loc_content)
                    .setLocationResId(R.string.no)
                    .setCancelRequestListener(() -> {
                        //permission reject
                        showLocateFailed();
                    }).build();
            LocationUtils.requestLocationPermissionRationale(getContext(), rationale, (data) -> {
                // granted
                onPermissionGranted(data);
            }, (data) -> {
                // denied
                onPermissionDenied(data);
            }, "AlbumContentSelectLocationFragment");

        }
    }


    private void showLocateFailed() {
        resultList.setVisibility(View.GONE);
        ToastUtils.showToast("定位失败，请检查定位权限是否开启，然后点击重试");

    }


    private void onPermissionGranted(List<String> data) {
        locateIfGpsEnabled();
    }

    private void onPermissionDenied(List<String> data) {
        resultList.setVisibility(View.GONE);
        ToastUtils.showToast("定位失败，请检查定位权限是否开启，然后点击重试");
    }

    @Override
    protected void showNoMoreData() {
        // Also hides the paging footer, which loadMore had made visible.
        ToastUtils.showToast(getActivity().getResources().getString(com.zaltatro.common.R.string.no_more_data));
        setFooterVisible(false);

    }

    /**
     * 提示打开GPS
     */
    private void showGpsOpenDialog() {
        MessageDialog message = new MessageDialog(getActivity());
        message.setIcon(false, R.drawable.album_square_dialog_location_icon);
        message.setMessage(R.string.album_square_gps_closed_tip);
        message.setCancelable(true);
        message.setTitleVisible(false);
        message.setPositiveHint(com.zaltatro.common.R.string.kg_runner_gps_go_to_open_gps);
        message.setButtonMode(2);
        message.setNegativeHint(com.zaltatro.common.R.string.kg_runner_dialog_gps_cancel);
        message.setMessageColor(getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_dialog_text_color));
        // Both buttons hide the list, and the positive one also opens the system location
        // settings, swallowing any exception. Locating then restarts from onResume once the user
        // returns with GPS on.
        message.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                resultList.setVisibility(View.GONE);

                try {
                    LocationUtils.openLocationSettings(getContext());
                } catch (Exception e) {
                }

            }

            @Override
            public void onNegativeClick() {
                resultList.setVisibility(View.GONE);
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        message.show();

    }


    @Override
    protected void hideEmptyView() {
        super.hideEmptyView();
        // Whenever the base empty view is hidden, this page also hides bottomLimitedFreeIcon.
        bottomLimitedFreeIcon.setVisibility(View.GONE);
    }

    @Override
    protected void initResultList() {
        super.initResultList();
        // The footer is added before setAdapter. setFooterVisible shows it while loadMore waits
        // and hides it when results arrive.
        resultList.addFooterView(getFooterView());

        poiAdapter = new AlbumLocationAdapter(locationList);
        poiAdapter.setListener(new AlbumContentCallback() {
            @Override
            public void onItemClick(int position) {
                // Position indexes locationList, where index 0 is the "none" row after a
                // reverse-geocode result.
                EventBus.getDefault().post(locationList.get(position));
                finish();
            }
        });
        // Preselects by poi id. "-1" is the id given to the leading "none" row, so without an
        // incoming id that row starts selected.
        if (initialLocation != null && initialLocation.getPoiId() != null) {
            poiAdapter.setSelectedPoiId(initialLocation.getPoiId());

        } else {
            poiAdapter.setSelectedPoiId("-1");
        }

        resultList.setAdapter(poiAdapter);
    }


    /**
     * Arguments come longitude first, but LatLonPoint is built latitude first. The GeocodeSearch
     * is created once and reused, and the listener is attached again on every call. Each call
     * re-arms the 15 s timeout that onRegeocodeSearched cancels.
     */
    public void searchNearbyPoi(double longitude, double latitude, int distance) {
        startTimeoutCountdown(15);
        DebugLog.debug("gaogq", "searchNearByPoi:  longitude =" + longitude + ",latitude = " + latitude);
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        if (geocodeSearch == null) {
            FragmentActivity context = getActivity();
            geocodeSearch = new GeocodeSearch(context);
        }
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);

        // 构建逆地址解析查询对象
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, distance,
                GeocodeSearch.AMAP);
        // 根据设置的逆地址解析查询对象，发送逆地址解析请求
        geocodeSearch.a(regeocodeQuery);

    }

    /**
     * Delay is seconds × 1000 ms: 15 → 15000 ms, 0 → delivered right away. Static, so searchHandler
     * must be static too.
     */
    private static void startTimeoutCountdown(int countDownSeconds) {
        Message msg = Message.obtain();
        msg.what = 4;
        // Callers pass 15 or 0. A pending message is cleared by the callbacks' removeMessages(4)
        // or by afterTextChanged's removeCallbacksAndMessages(null).
        searchHandler.sendMessageDelayed(msg, countDownSeconds * 1000);

    }


    private GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {

        @Override

        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            // Cancels the timeout before looking at the result code.
            if (searchHandler != null) {
                searchHandler.removeMessages(4);
            }
            if (DebugLog.isDebugEnabled())
                DebugLog.debug("gaogq", "onRegeocodeSearched: " + rCode + ", Thread name :" + Thread.currentThread().getName());
            // Code 1000 rebuilds the list from the result's points of interest, 1902 restarts
            // locating from scratch, and any other code posts what=4 at once.
            if (1000 == rCode) {
                RegeocodeAddress address = regeocodeResult.a();
                // Three address parts are joined into one prefix, which is prepended to one text
                // field of every item.
                String rawAddress = address.a() + address.b() + address.do__2();
                List<PoiItem> poiList = address.d();
                locationList.clear();
                for (int i = 0; i < poiList.size(); i++) {
                    AlbumLocationEntity entity = new AlbumLocationEntity(poiList.get(i).h().b(), poiList.get(i)
                            .h().a(), poiList.get(i).g(), rawAddress + poiList.get(i).i(), poiList.get(i).do__2(),
                            poiList.get(i).f());
                    locationList.add(entity);

                }
                setFooterVisible(false);
                // The "none" entry goes in at index 0 after the loop, with zero coordinates and id
                // "-1". So n results give n + 1 rows, and the "-1" preselection from
                // initResultList lands on it.
                locationList.add(0, new AlbumLocationEntity(0, 0, getString(R.string.album_square_location_none), "", "", "-1"));
                resultList.setVisibility(View.VISIBLE);
                poiAdapter.notifyDataSetChanged();

            } else if (rCode == 1902) {
                startLocate();
            } else {
                startTimeoutCountdown(0);
            }
        }

        @Override

        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        }

    };


    private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rCode) {

        }

        @Override
        public void onPoiSearched(PoiResult poiResult, int rCode) {
            if (searchHandler != null) {
                searchHandler.removeMessages(4);
            }
            // Results are applied only while keyword is non-empty, so a response arriving after
            // the text was cleared is dropped. An empty first page (pageIndex 0) hides the list;
            // any other case shows it.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                ArrayList<PoiItem> poiItems = poiResult.c();

                if (!TextUtils.isEmpty(keyword)) {
                    if (poiItems.size() == 0 && pageIndex == 0) {
                        resultList.setVisibility(View.GONE);
                    } else {
                        resultList.setVisibility(View.VISIBLE);
                    }
                    // The list is cleared only outside append mode; after loadMore the new page is
                    // added at the end.
                    if (!appendMode) {
                        locationList.clear();
                    }
                    for (int i = 0; i < poiItems.size(); i++) {
                        AlbumLocationEntity entity = new AlbumLocationEntity(poiItems.get(i).h().b(), poiItems.get(i)
                                .h().a(), poiItems.get(i).g(), poiItems.get(i).i(), poiItems.get(i)
                                .do__2(), poiItems.get(i).f());
                        locationList.add(entity);
                    }
                    setFooterVisible(false);
                    poiAdapter.setSelectedPosition(-1);
                    poiAdapter.notifyDataSetChanged();

                }
            } else {
                // Any code other than success hides the list and shows a network-failure toast,
                // leaving locationList unchanged.
                DebugLog.debug("gaogq", "onPoiSearched: " + rCode);
                resultList.setVisibility(View.GONE);
                ToastUtils.showFailToast(getContext(), "请求网络失败,请稍后重试");
            }


        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        poiAdapter.setSelectedPosition(-1);
        // Non-empty text stores the keyword, restarts at page 0 in replace mode, drops every
        // pending handler message (the timeout included), and posts what=2 300 ms later. Each
        // keystroke cancels the previous one's message, so typing two letters within 300 ms yields
        // one search.
        if (searchInput.getText().toString().length() > 0) {
            keyword = searchInput.getText().toString();
            poiAdapter.setKeyword(keyword);
            pageIndex = 0;
            searchHandler.removeCallbacksAndMessages(null);
            Message msg = Message.obtain();
            msg.what = 2;
            appendMode = false;
            searchHandler.sendMessageDelayed(msg, 300L);
        } else {
            // Cleared text resets keyword and page. With a stored fix (neither coordinate 0), a
            // what=1 message with the fix and 5000 is posted after 300 ms; without one, nothing is
            // queued.
            pageIndex = 0;
            keyword = "";
            if (lastLatitude != 0 && lastLongitude != 0) {
                searchHandler.removeCallbacksAndMessages(null);
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", lastLatitude);
                bundle.putDouble("longitude", lastLongitude);
                bundle.putInt("distance", 5000);
                msg.setData(bundle);
                searchHandler.sendMessageDelayed(msg, 300L);
            }


        }
    }

    @Override
    protected void loadMore() {
        // Shows the footer, advances the page (0 becomes 1 on the first call) and switches to
        // append mode before searching.
        setFooterVisible(true);
        pageIndex++;

        appendMode = true;
        searchPoi();
    }

    /**
     * 开始进行poi搜索
     */
    public void searchPoi() {
        // Searches the keyword within the four '|'-separated categories, scoped to cityName, or to
        // an empty string before any fix. Each search re-arms the 15 s timeout.
        startTimeoutCountdown(15);
        // 初始化查询
        PoiSearch.Query query = new PoiSearch.Query(keyword,
                "餐饮服务|风景名胜|公司企业|生活服务", cityName == null ? "" : cityName);
        query.b(pageSize);// 设置每页最多返回多少条poiitem
        query.a(pageIndex);// 设置第几页
        DebugLog.debug(TAG, "gaogq PAGE_COUNT :" + pageIndex + ", cityName:" + cityName);

        // The PoiSearch is made once and later only gets a new query; the listener is attached
        // again before every search is sent.
        if (poiSearch == null) {
            poiSearch = new PoiSearch(getActivity(), query);

        } else {
            poiSearch.setQuery(query);

        }
        poiSearch.setOnPoiSearchListener(poiSearchListener);
        poiSearch.b();

    }

    public void showSearchFailed() {
        resultList.setVisibility(View.GONE);
        ToastUtils.showFailToast(getContext(), "请求网络失败,请稍后重试");
    }

    @Override
    String getPageName() {
        return "地点选择页";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached before the client is stopped and destroyed. The static listener
        // is cleared, and the search objects and both result listeners are dropped by nulling
        // their fields.
        if (locationListener != null && locationClient != null) {
            locationClient.removeListener(locationListener);
        }
        //清空监听
        if (locationListener != null) {
            locationListener = null;
        }
        //销毁定位客户端
        if (locationClient != null) {
            locationClient.stop();
            locationClient.destroy();
            locationClient = null;
        }
        if (geocodeSearch != null) {
            geocodeSearch = null;
        }
        if (poiSearch != null) {
            poiSearch = null;
        }
        if (geocodeListener != null) {
            geocodeListener = null;
        }
        if (poiSearchListener != null) {
            poiSearchListener = null;
        }
    }
}
