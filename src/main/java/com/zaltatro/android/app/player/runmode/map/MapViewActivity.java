/*
 * Shows a running-mode map page with a live route and workout stats, or only the user's position
 * when no run is active. In running mode a one-second timer refreshes the time, distance and BPM
 * texts. Once the map has loaded, stored run points are drawn and a static nested updater is
 * registered with RunModePlayerManager to extend the route as new locations arrive. Outside
 * running mode an AMap location client reports fixes that move a single marker. Several static
 * fields (markers, touch flag, last fix, no-data flag) are shared between the activity and the
 * updater, and are reset in onCreate, initViews and onDestroy.
 */
package com.zaltatro.android.app.player.runmode.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.android.app.player.runmode.map.widget.GPSsignLayout;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.netmusic.radio.runner.MapMarkerHelper;
import com.zaltatro.android.netmusic.radio.runner.location.LocationOptionFactory;
import com.zaltatro.android.netmusic.radio.util.WebPageLauncher;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.amap.AMapLocationResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.entity.RunMaplocation;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 跑步模式运动轨迹页面
 */
public class MapViewActivity extends KGSwipeBackActivity implements AMap.OnMapLoadedListener, AMap.OnMapTouchListener {
    /** 地图控件 */
    private TextureMapView mapView;
    /**
     * Obtained from mapView in initMap; null until then, so map code runs only after initMap.
     */
    private AMap aMap;
    /** 运动数据文本 */
    private CustomFontTextView timeText, distanceText, bpmText;
    /**
     * Looked up in initViews alongside the value texts, but no method shown here writes to them.
     */
    private TextView timeLabel, distanceLabel, bpmLabel;
    /** 刷新定时器 */
    private Subscription refreshSubscription, mapLoadSubscription, locationSubscription;
    /**
     * Static, so the updater can read it; every new RunModeMapUpdater sets it back to false, so
     * each registration marks one filtered fix.
     */
    private static boolean firstFixDone; // 每次开启页面后只用 mark 一次坐标
    /** 地图更新器 */
    private RunModeMapBase runModeMapUpdater;
    /** 定位数据提供者 */
    private LocationResult gpsDataProvider;
    /**
     * Created only outside running mode; in onDestroy it is stopped, destroyed and set to null
     * together with routeRecorder.
     */
    private AMapLocationClient locationClient;
    private LocationOptions routeRecorder;
    /** 定位按钮 */
    private ImageView locateButton, backButton;
    /** 定位点标记 */
    private Marker userMarker;
    /**
     * Static so the static RunModeMapUpdater can move or create it directly. A previous page's
     * marker is destroyed in onCreate and initMap before a new one is made.
     */
    private static Marker currentMarker;
    /** 运动轨迹连线 */
    private PolylineOptions polylineOptions;
    /**
     * May be null; every signal update checks it first.
     */
    private GPSsignLayout gpsSignLayout;
    /** 是否通过手势触碰 */
    private static boolean userTouched;
    /** 最近一次获取坐标的记录 */
    private static LatLng lastKnownLatLng;
    /** 没有运动数据记录标记 */
    private static boolean noLocationData;
    /** 是否已将镜头移动到定位点 */
    private boolean cameraCentered;
    /**
     * 轨迹不准设置入口
     */
    private View trackSettingsView;

    /**
     * Makes the location-failure toast appear at most once per page instance, however many failing
     * callbacks arrive.
     */
    private boolean locationErrorShown = false;

    // 定位监听
    private AMapLocationListener locationListener = new AMapLocationListener() {

        // Runs only in non-running mode, since initViews attaches this listener only there.
        @Override
        public void onLocationChanged(final AMapLocation location) {
            // The Rx chain hops from the io scheduler back to the main thread, so marker and
            // camera work in the subscriber always runs on the UI thread; the emitted value is
            // ignored.
            locationSubscription = Observable.just(null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object o) {

                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // A good fix is kept for the locate button and the signal indicator.
                            if (location.getErrorCode() == 0) {
                                // Only a fix with error code 0 replaces the stored provider, so
                                // after a failing callback the last good fix is still used.
                                gpsDataProvider = new AMapLocationResult(location);
                            }
                            // Even a failing callback refreshes the signal indicator, using the
                            // satellite count of the last good fix if one exists.
                            if (gpsSignLayout != null && gpsDataProvider != null) {
                                gpsSignLayout.updateSignal(gpsDataProvider.getSatellites(), 1);
                            }
                            // On success the single user marker is reused; it is created only on
                            // the first good fix.
                            if (location.getErrorCode() == 0) {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("rundev_map", "location is success");
                                }
                                if (userMarker != null) {
                                    userMarker.setPosition(MapMarkerHelper.toLatLng(location));
                                } else {
                                    userMarker = MapMarkerHelper
                                            .addMarker(aMap, MapMarkerHelper.toLatLng(location), R.drawable.fhd);
                                }
                                // The camera jumps to the user at zoom 18 only once per page, so
                                // later fixes move the marker without pulling the view back.
                                if (!cameraCentered) {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MapMarkerHelper.toLatLng(location), 18));
                                    cameraCentered = true;
                                }
                            } else {
                                // The failure toast is shown once; later failures stay silent.
                                if (!locationErrorShown) {
                                    ToastUtils.show(getActivity(), "定位失败");
                                    locationErrorShown = true;
                                }
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            // Errors are reported to CrashReporter and printed, not rethrown, so a
                            // failing callback does not stop later fixes.
                            showError((Throwable) o);
                        }

                        public void showError(Throwable throwable) {
                            CrashReporter.report(throwable, "KGMapLocationListener", true);
                            throwable.printStackTrace();
                        }
                    });
        }

    };

    /**
     * Clears the static no-data flag and any static marker left by an earlier page before building
     * views and the map. initViews runs before initMap, so the location client and timer start
     * before the map object exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caz);
        noLocationData = false;

        if (currentMarker != null) {
            currentMarker.destroy();
            currentMarker = null;
        }

        initViews();
        initMap(savedInstanceState);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBarColor(getResources().getColor(R.color.a44));
        getTitleDelegate().setTitle((CharSequence) "运动轨迹");
        getTitleDelegate().setBackVisible(false);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        getTitleDelegate().setTitleTextColor(-1);
        getTitleDelegate().setMenuVisibility(View.GONE);
        //浮层样式调整
        adjustOverlayLayout();
        // Swipe-back is turned off, so drag gestures go to the map rather than closing the page.
        setSwipeBackEnabled(false);
    }

    /**
     * Stretches the issue overlay container to both parent edges, uses the left margin on the
     * right side too so it sits symmetrically, and centers its text inside the frame.
     */
    private void adjustOverlayLayout() {
        FrameLayout issuesLayout = (FrameLayout) $(R.id.zp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) issuesLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin, layoutParams.bottomMargin);
        issuesLayout.setLayoutParams(layoutParams);
        TextView issuesText = (TextView) $(R.id.zo);
        FrameLayout.LayoutParams txtLayoutParams = (FrameLayout.LayoutParams) issuesText.getLayoutParams();
        txtLayoutParams.gravity = Gravity.CENTER;
        issuesText.setLayoutParams(txtLayoutParams);
    }

    /**
     * The map view has to follow the activity lifecycle, so resume and pause are forwarded to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Releases the map view first, then the shared static state, the updater registration,
     * markers, Rx subscriptions and the location client. The static fields must be reset here
     * because a later page instance would otherwise see this page's touch flag, last fix and
     * markers.
     */
    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
        getTitleDelegate().release();

        userTouched = false;
        lastKnownLatLng = null;
        // Unregistering stops RunModePlayerManager from sending further location updates to this
        // page's updater.
        RunModePlayerManager.removeMapListener(runModeMapUpdater); // 移除地图监听

        gpsDataProvider = null;

        if (currentMarker != null) {
            currentMarker.destroy();
            currentMarker = null;
        }
        if (userMarker != null) {
            userMarker.destroy();
            userMarker = null;
        }
        if (aMap != null) {
            aMap.clear();
        }
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }

        if (mapLoadSubscription != null && !mapLoadSubscription.isUnsubscribed()) {
            mapLoadSubscription.unsubscribe();
        }

        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            locationSubscription.unsubscribe();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            routeRecorder = null;
        }
    }

    @Override
    public void onMapLoaded() {
        // Same io-to-main hop as the location listener, so drawing runs on the UI thread after the
        // load callback has returned.
        mapLoadSubscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Outside running mode nothing is drawn and no updater is registered; the
                        // location listener handles that case.
                        if (!RunModePlayerManager.isRuningMode()) {
                            return;
                        }

                        // With stored points, the current marker goes to the last point and a
                        // start marker to the first point.
                        if (!RunModePlayerManager.getLocations(getActivity()).isEmpty()) {
                            // 绘制当前坐标和地图中心
                            if (currentMarker != null) {
                                currentMarker.setPosition(
                                        MapMarkerHelper
                                                .fromRunLocation(RunModePlayerManager.getLastLocation(getActivity())));
                            } else {
                                currentMarker = MapMarkerHelper.addMarker(aMap,
                                        MapMarkerHelper
                                                .fromRunLocation(RunModePlayerManager
                                                        .getLastLocation(getActivity())),
                                        R.drawable.dqc);
                            }
                            // The start marker is a separate marker that is not stored in any
                            // field, so it is removed only by aMap.clear in onDestroy.
                            MapMarkerHelper.addMarker(aMap, MapMarkerHelper.fromRunLocation(RunModePlayerManager.getStartLocation(getActivity())), R.drawable.fhd);
                            // With two or more points the camera fits their bounds with 50 px
                            // padding; with one point, or when no bounds can be built, it zooms to
                            // the start point at level 18.
                            if (RunModePlayerManager.getLocations(getActivity()).size() > 1) {
                                LatLngBounds cameraLatLngBounds = MapMarkerHelper.getBounds(RunModePlayerManager.getLocations(getActivity()));
                                if (cameraLatLngBounds != null) {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(cameraLatLngBounds, 50));
                                } else {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                                            (MapMarkerHelper.fromRunLocation(RunModePlayerManager.getStartLocation(getActivity())), 18));
                                }
                            } else {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                                        (MapMarkerHelper.fromRunLocation(RunModePlayerManager.getStartLocation(getActivity())), 18));
                            }
                            // 绘制之前的运动轨迹连线
                            if (!RunModePlayerManager.isFirstPoint()) {
                                // 防止数据量过多，按固定间隔抽取点位
                                ArrayList list = RunModePlayerManager.getLocations(getActivity());
                                // Down-sampling applies only when multi > 1, that is from 1236
                                // points on. Example: 2000 points gives multi = 3, so indexes 0,
                                // 3, 6 and so on are kept, 667 points; 1235 points gives multi = 1
                                // and the full list is drawn.
                                int multi = list.size() / 618;
                                ArrayList locations = null;
                                if (multi > 1) {
                                    locations = new ArrayList();

                                    for (int i = 0; i < list.size(); i += multi) {
                                        locations.add(list.get(i));
                                    }
                                }
                                // The thinned list is used only for drawing; the stored locations
                                // are left unchanged.
                                if (locations != null) {
                                    MapMarkerHelper.drawPolyline(aMap, polylineOptions, locations);
                                } else {
                                    MapMarkerHelper.drawPolyline(aMap, polylineOptions, list);
                                }
                            }
                            // The updater holds weak references, so registering it with the
                            // manager does not keep this activity alive after it is destroyed.
                            runModeMapUpdater = new RunModeMapUpdater(MapViewActivity.this,
                                    aMap, currentMarker, polylineOptions, gpsSignLayout);
                            // 注册地图更新监听
                            RunModePlayerManager.addMapListener(runModeMapUpdater);
                            if (DebugLog.isDebug) DebugLog.log("rundev_location", "map is loaded");

                        } else {
                            // With no history yet, the flag tells the updater that the next good
                            // fix must also place the start marker. The updater is still
                            // registered so live points can arrive.
                            noLocationData = true;
                            runModeMapUpdater = new RunModeMapUpdater(MapViewActivity.this, aMap, currentMarker, polylineOptions, gpsSignLayout);
                            RunModePlayerManager.addMapListener(runModeMapUpdater);
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        showError((Throwable) o);
                    }

                    public void showError(Throwable throwable) {
                        CrashReporter.report(throwable, "onMapLoaded", true);
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Binds views and starts either the running-mode timer with the polyline style, or the SDK
     * location client. It also resets the static touch flag and last fix, and wires the locate,
     * back and track-settings buttons.
     */
    private void initViews() {
        timeText = (CustomFontTextView) findViewById(R.id.a7s);
        distanceText = (CustomFontTextView) findViewById(R.id.dpw);
        bpmText = (CustomFontTextView) findViewById(R.id.jr);

        timeLabel = (TextView) findViewById(R.id.a7r);
        distanceLabel = (TextView) findViewById(R.id.dpv);
        bpmLabel = (TextView) findViewById(R.id.jq);

        gpsSignLayout = (GPSsignLayout) findViewById(R.id.kkb);
        trackSettingsView = findViewById(R.id.lrr);

        // These are static, so they are cleared here to drop what an earlier page left behind.
        userTouched = false;
        lastKnownLatLng = null;

        // initPolyline runs only here, so outside running mode polylineOptions stays null and the
        // updater returns early.
        if (PlaybackServiceUtil.isRuningMode()) { // 跑步模式则启动Timer定时刷新
            startTimer();
            initPolyline();
        } else {
            // 非跑步模式则通过SDK获取定位
            cameraCentered = false;
            // The client delivers fixes to locationListener until onDestroy stops and destroys it.
            locationClient = new AMapLocationClient(this.getActivity());
            AMapLocationClientOption locationOption = LocationOptionFactory.createOption();
            //设置定位监听
            locationClient.setLocationListener(locationListener);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
            if (gpsSignLayout != null) {
                gpsSignLayout.setLocalPause(false);
            }
        }
        // Fills the stats once through a posted task, so the texts are set even when startTimer
        // skips the timer because the run has stopped.
        new SafeHandler().post(new Runnable() {
            @Override
            public void run() {
                updateRunInfo();
            }
        });
        locateButton = (ImageView) findViewById(R.id.ayx);
        // The locate button also clears userTouched, which lets automatic camera moves resume in
        // the updater.
        locateButton.setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View v) {
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MAP_LOCATE));
                if (PlaybackServiceUtil.isRuningMode()) {
                    userTouched = false;
                    // Picks the camera target in order: bounds of all run points (two or more),
                    // the start point (exactly one), the first fix the updater recorded, otherwise
                    // a failure toast.
                    if (RunModePlayerManager.getLocations(getActivity()).size() > 1) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                MapMarkerHelper.getBounds(RunModePlayerManager
                                        .getLocations(getActivity())), 50));
                    } else if (RunModePlayerManager
                            .getLocations(getActivity()).size() == 1) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                                (MapMarkerHelper
                                        .fromRunLocation(RunModePlayerManager
                                                .getStartLocation(getActivity())), 18));
                    } else if (lastKnownLatLng != null) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                                (lastKnownLatLng, 18));
                    } else {
                        ToastUtils.show(getActivity(), "定位失败");
                    }
                } else {
                    // Outside running mode the button does nothing until a good fix has come.
                    if (gpsDataProvider == null) {
                        // gpsDataProvider is set only by a successful location callback, so a tap
                        // before the first good fix has no effect.
                        return;
                    }
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsDataProvider.getLatitude(), gpsDataProvider.getLongitude()), 18));
                }
            }

            @Override
            public void onClick(View v) {
                // Click logging is wrapped so a failure there never blocks the button's own
                // action; the same wrapper is used for the back and settings buttons.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 数据采集失败不影响点击处理
                }
                onClickImpl(v);
            }
        });

        backButton = (ImageView) findViewById(R.id.ayi);
        // Posted so the layout params already exist; the back button is placed directly below the
        // status bar by using its height as the top margin.
        backButton.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                int statueHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
                lp.topMargin = statueHeight;
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                if (DebugLog.isDebug) {
                    DebugLog.log("rundev_height", "he : " + statueHeight);
                }
                backButton.setLayoutParams(lp);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View v) {
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MAP_BACK));
                finish();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 数据采集失败不影响点击处理
                }
                onClickImpl(v);
            }
        });

        // Opens a web page in an activity, with the given title, for help with inaccurate tracks.
        trackSettingsView.setVisibility(View.VISIBLE);
        trackSettingsView.setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View v) {
                WebPageLauncher.openInActivity(MapViewActivity.this,
                        "解决轨迹不准设置");
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 数据采集失败不影响点击处理
                }
                onClickImpl(v);
            }
        });
    }

    /**
     * mapView.onCreate must receive the saved state before getMap is called. The load and touch
     * listeners registered here drive onMapLoaded and the userTouched flag.
     */
    private void initMap(Bundle savedInstanceState) {
        if (currentMarker != null) {
            currentMarker.destroy();
            currentMarker = null;
        }
        mapView = (TextureMapView) findViewById(R.id.dbd);
        mapView.onCreate(savedInstanceState);
        if (DebugLog.isDebug) DebugLog.log("3dmap", "mMapView.onCreate");
        aMap = mapView.getMap();
        aMap.getUiSettings().setLogoBottomMargin(-100);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapTouchListener(this);
        setupMyLocation();
        addBackgroundOverlay();
    }

    /**
     * 通过GroundOverlay来绘制地图图层,用于更改地图背景图
     */
    private void addBackgroundOverlay() {
        // A 50x50 bitmap filled with #000000 is stretched over almost the whole globe at 0.65
        // transparency and z-index 10, darkening the base map.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#000000"));
        //地图南北极的点，定制背景图层的大小范围
        LatLng latLngTopLeft = new LatLng(-89, -179);
        LatLng latLngRightBottom = new LatLng(90, 179);
        LatLngBounds bounds = new LatLngBounds(latLngTopLeft, latLngRightBottom);
        aMap.addGroundOverlay(new GroundOverlayOptions().
                transparency(0.65f).
                image(new BitmapDescriptorFactory().fromBitmap(bitmap)).zIndex
                        (10).positionFromBounds(bounds));
    }

    private void setupMyLocation() {
        // The built-in location button and zoom controls are hidden because the page has its own
        // locate button; the my-location layer itself is enabled.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Does nothing outside running mode. Duration comes in milliseconds and is divided by 1000
     * before formatting; for example 125000 ms is passed as 125 seconds.
     */
    private void updateRunInfo() {
        if (PlaybackServiceUtil.isRuningMode()) {
            timeText.setText(DateUtils2
                    .formatDuration(KGCommonApplication
                            .getContext(),
                            RunModePlayerManager.getDuration(true) / 1000L));
            distanceText.setText(String.valueOf(RunModePlayerManager.getDistance(true)));
            // The BPM value is inserted into a format string from resources.
            bpmText.setText(String.format(getString(com.zaltatro.common.R.string.run_mode_no_bpm),
                    RunModePlayerManager.getBpm(true)));
        }
    }

    /**
     * Only drag movement sets the flag; a tap alone does not, so taps leave the automatic camera
     * following untouched.
     */
    @Override
    public void onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            userTouched = true;
        }
    }

    /**
     * 过滤无效的定位数据
     */
    private static boolean isValidLocation(RunMaplocation location) {
        // Accepts a point by its location type and, in the stricter mode, its satellite count.
        int type = location.getLocationType();
        int satellites = location.getSatellites();

        // When the helper accepts all types, types 1, 2, 4 and 5 pass whatever the satellite
        // count.
        if (MapMarkerHelper.acceptsAllLocationTypes()) {
            if (type == 1 || type == 5 || type == 4 || type == 2) {
                return true;
            }
        } else {
            // Otherwise only types 1, 2 and 4 can pass, and they need a positive satellite count
            // unless the helper check passes. Example: type 5 with 8 satellites returns false
            // here.
            if (type == 1 || type == 4 || type == 2) {
                if (satellites > 0 || MapMarkerHelper.acceptsAllLocationTypes()) {
                    return true;
                }
            }
        }
        // Any other type, such as 3, is rejected in both modes.
        return false;
    }

    /**
     * When the run has already stopped, no timer is started and the stats keep the values set by
     * the posted update.
     */
    private void startTimer() {
        if (!RunModePlayerManager.isRunStopped()) {
            // interval emits at once and then every 1000 ms; results go to the main thread, so the
            // texts are updated on the UI thread about once a second until onDestroy unsubscribes.
            refreshSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            updateRunInfo();
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            showError((Throwable) o);
                        }

                        public void showError(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Route style: width is 6 dp converted to pixels, gradient on, and z-index 10, the same level
     * as the dark background overlay.
     */
    private void initPolyline() {
        polylineOptions = new PolylineOptions();
        polylineOptions.zIndex(10);
        polylineOptions.width(DisplayUtil.dip2px(this, 6));
        polylineOptions.useGradient(true);
        polylineOptions.color(Color.parseColor("#00ce95"));
    }

    /**
     * Receives live run locations from RunModePlayerManager and extends the route, moves markers
     * and moves the camera. Being static with weak references, it cannot keep the activity alive;
     * it reaches shared state through the activity's static fields.
     */
    private static class RunModeMapUpdater extends RunModeMapBase {
        private WeakReference<MapViewActivity> activityRef;
        private WeakReference<AMap> mapRef;
        private WeakReference<Marker> markerRef;
        private WeakReference<PolylineOptions> optionsRef;
        private WeakReference<GPSsignLayout> layoutRef;

        /**
         * Every new updater clears firstFixDone, so a re-registered updater may again mark one
         * filtered fix.
         */
        public RunModeMapUpdater(MapViewActivity activity, AMap aMap, Marker cMarker, PolylineOptions polyOption, GPSsignLayout sLayout) {
            activityRef = new WeakReference<MapViewActivity>(activity);
            mapRef = new WeakReference<AMap>(aMap);
            markerRef = new WeakReference<Marker>(cMarker);
            optionsRef = new WeakReference<PolylineOptions>(polyOption);
            layoutRef = new WeakReference<GPSsignLayout>(sLayout);
            firstFixDone = false;
        }

        @Override
        public void onLocationUpdate(final RunMaplocation location) throws RemoteException {
            // The base class is called first, before any weak reference is checked.
            super.onLocationUpdate(location);
            final MapViewActivity activity = activityRef.get();
            final AMap map = mapRef.get();
            final PolylineOptions options = optionsRef.get();
            final Marker marker = markerRef.get();
            final GPSsignLayout signLayout = layoutRef.get();
            // If the activity, map or polyline options have been collected, the update is dropped;
            // the last case always holds outside running mode, where options are null.
            if (activity == null) {
                return;
            }
            if (map == null || options == null) {
                return;
            }

            // Updates may come from outside the UI thread, so all map work is posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The signal indicator is refreshed for every update, even ones rejected
                    // below.
                    if (signLayout != null) {
                        signLayout.updateSignal(location.getSatellites(), 1);
                    }
                    // Updates with an error code, or with zero or negative latitude or longitude,
                    // change nothing but the signal indicator.
                    if (location.getErrorCode() == 0 && location.getLatitude() > 0 && location.getLongitude() > 0) {

                        // Valid points either extend an existing route or start one; points that
                        // fail the filter can only mark the first position.
                        if (MapViewActivity.isValidLocation(location)) {
                            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

                            // Extends the route only when history existed at load time, the
                            // current marker exists and the manager holds more than one point.
                            if (!noLocationData && currentMarker != null && map != null
                                    && RunModePlayerManager.getLocations(activity).size() > 1) {
                                // The first live point after a fresh start only gets the start
                                // marker and a zoom-18 camera move, and the first-point flag is
                                // cleared so later points are appended.
                                if (RunModePlayerManager.isFirstPoint()) {
                                    RunModePlayerManager.setFirstPoint(false);

                                    MapMarkerHelper.addMarker(map, point, R.drawable.fhd);
                                    if (!userTouched) {
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18));
                                    }
                                } else {
                                    // 更新路线点位和标记
                                    if (currentMarker != null) {
                                        // Later points move the current marker and add the point
                                        // to the drawn polyline.
                                        currentMarker.setPosition(point);
                                        MapMarkerHelper.appendPoint(map, options, point);
                                    }
                                }

                                // 更新地图镜头
                                LatLngBounds latLngBounds = MapMarkerHelper.getBounds(RunModePlayerManager.getLocations(activity));
                                // After each point the camera fits all stored points with 50 px
                                // padding, or falls back to the start point at zoom 18; both moves
                                // are skipped once the user has dragged the map.
                                if (latLngBounds != null) {
                                    if (!userTouched) {
                                        map.animateCamera(CameraUpdateFactory.newLatLngBounds
                                                (latLngBounds, 50));
                                    }
                                } else {
                                    if (!userTouched) {
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom
                                                (MapMarkerHelper.
                                                        fromRunLocation(RunModePlayerManager.getStartLocation(activity)), 18));
                                    }
                                }
                            } else {
                                // Used when the route cannot be extended yet; it requires a start
                                // location with positive coordinates before any marker is placed.
                                RunMaplocation endLocation = RunModePlayerManager.getStartLocation(activity);
                                if (endLocation != null && endLocation.getLatitude() > 0 && endLocation.getLongitude() > 0) {
                                    if (currentMarker != null) {
                                        currentMarker.setPosition(point);
                                    } else {
                                        currentMarker = MapMarkerHelper.addMarker(map,
                                                point, R.drawable.dqc);
                                    }
                                    // When the page opened with no history, this point also gets
                                    // the start-style marker.
                                    if (noLocationData) MapMarkerHelper.addMarker(map,
                                            point, R.drawable.fhd);

                                    LatLngBounds latLngBounds = MapMarkerHelper.getBounds(RunModePlayerManager.getLocations(activity));
                                    if (latLngBounds != null) {
                                        if (!userTouched) {
                                            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
                                        }
                                    } else {
                                        if (!userTouched) {
                                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapMarkerHelper
                                                            .fromRunLocation(RunModePlayerManager.getStartLocation(activity)),
                                                    18));
                                        }
                                    }
                                    // Clearing the flag lets later updates use the route-extending
                                    // branch once more than one point exists and the current
                                    // marker is set.
                                    noLocationData = false;
                                }
                            }
                        } else {
                            // 未通过过滤的定位点，仅在首次定位时标记当前位置
                            LatLng point = new LatLng(location.getLatitude(), location
                                    .getLongitude());
                            // Only the first filtered fix after registration is shown; it moves or
                            // creates the current marker.
                            if (!firstFixDone) {
                                if (currentMarker != null) {
                                    currentMarker.setPosition(new LatLng
                                            (location.getLatitude(), location
                                                    .getLongitude()));
                                } else {
                                    currentMarker = MapMarkerHelper
                                            .addMarker(map, new LatLng(location.getLatitude(), location.getLongitude()), R.drawable.dqc);
                                }
                                // This move ignores userTouched, unlike the moves above.
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18));
                                // Stored so the locate button can zoom here when the run has no
                                // points yet.
                                lastKnownLatLng = point;
                                firstFixDone = true;
                            }
                        }
                    }
                }
            });

        }
    }
}
