/*
 * Connects mini-app location requests to the platform location services. Requests arrive through
 * handleAsyncMessage. 30001 runs a one-shot fetch through a fresh LocationFetcher and answers the
 * caller's callback directly. 30002 and 30003 add or remove the caller's classname in
 * registerList, which controls one shared continuous LocationClientImpl. Each continuous fix goes
 * to every registered classname as message 30004 on success or 30005 on failure. handleQuery turns
 * those two ids into onLocationChange or offLocationChange calls on the "on" event API. The shared
 * client is released when registerList becomes empty, after either a 30003 stop or a
 * BinderDiedEvent.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.event.EventListenerApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.main.event.MessageDispatcher;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.main.hostmgr.event.BinderDiedEvent;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.musiczone.location.LocationFetcher;
import com.zaltatro.android.musiczone.location.LocationModels;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCache;
import com.zaltatro.common.location.LocationCallback;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.amap.DefaultLocationOption;
import com.zaltatro.common.location.amap.LocationClientImpl;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHandler extends MessageDispatcher2 {
    /**
     * The single continuous client shared by all registered mini apps. It is null while nobody is
     * registered, is created by the first startLocationUpdate, and is set back to null in
     * releaseLocationClient.
     */
    private LocationClientImpl locationClient;
    /**
     * Classnames that currently receive continuous updates. Because it is a set, repeated starts
     * from the same classname register it once, and one stop removes it entirely.
     */
    private HashSet<String> registerList = new HashSet<>();

    public LocationHandler() {
        // Registering here lets EventBus deliver BinderDiedEvent to onEventMainThread on the main
        // thread.
        de.greenrobot.event.EventBus.getDefault().register(LocationHandler.this);
    }

    /**
     * Listener for the continuous client only. It turns each fix or error into a JSON string and
     * pushes it to every registered classname. It is never used for one-shot fetches.
     */
    private LocationCallback locationListener = new LocationCallback() {
        @Override
        public void onLocation(final LocationResult result) {
            int code = result.getErrorCode();
            LocationModels.RemoteServiceStub info = null;
            // An error code of 0 means a valid fix. Any other value takes the failure branch, and
            // none of the position fields are read.
            if (code == 0) {// 成功
                info = new LocationModels.RemoteServiceStub();
                info.city = result.getCity();
                info.latitude = result.getLatitude();
                info.longitude = result.getLongitude();
                info.altitude = result.getAltitude();
                info.speed = result.getSpeed();
                info.accuracy = result.getAccuracy();
                info.address = result.getAddress();
                info.district = result.getDistrict();
                info.country = result.getCountry();
                info.province = result.getProvince();
                info.street = result.getStreet();
                if (DebugLog.DEBUG) {
                    DebugLog.debug("LocationMsgHandler", "info ： " + info.latitude);
                }
                // Unlike fetchLocation, altitude is always included here. verticalAccuracy is
                // always the constant 0.
                HashMap<String, Object> map = new HashMap<>();
                map.put("latitude", info.latitude);
                map.put("longitude", info.longitude);
                map.put("speed", info.speed);
                map.put("horizontalAccuracy", info.accuracy);
                map.put("altitude", info.altitude);
                map.put("verticalAccuracy", 0);
                final JSONObject jsonObject = JsonHelper.objectMapToJson(map);
                if (DebugLog.DEBUG) {
                    DebugLog.debug("LocationMsgHandler", "registerList ： " + registerList);
                }
                // Every registered classname receives an identical 30004 message. If the set is
                // empty, the fix is only cached.
                for (String classname : registerList) {
                    MessageDispatcher.send(classname, MessageBuilder.obtain(30004).put("location_result",
                            jsonObject.toString()).build());
                }
                // The fix is also written to LocationCache. Note the argument order: longitude
                // before latitude.
                LocationCache.saveCache(result.getLongitude(), result.getLatitude(), result.getDistrict(), result.getCountry(), result.getCity());
            } else {//失败
                // The failure payload carries only the error code. For example, code 12 produces
                // {"resultCode":12}. The JSON put cannot realistically fail, so the catch only
                // logs.
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("resultCode", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (String classname : registerList) {
                    MessageDispatcher.send(classname, MessageBuilder.obtain(30005).put("location_result",
                            jsonObject.toString()).build());
                }
            }
        }
    };

    /**
     * Handles a mini app whose binder died. Its classname is removed so it stops receiving fixes.
     * If it was the last one, the client is shut down. Unknown classnames are ignored.
     */
    public void onEventMainThread(BinderDiedEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.info("LocationMsgHandler", "KMAProcessBinderDiedEvent event "  + event.classname);
        }
        if (registerList.contains(event.classname)) {
            registerList.remove(event.classname);
            if (registerList.size() == 0) {
                releaseLocationClient();
            }
        }
    }

    @Override
    public int[] getHandledIds() {
        // 30001 to 30003 are requests handled in handleAsyncMessage. 30004 and 30005 are result
        // messages handled in handleQuery.
        return new int[]{30001, 30002, 30003, 30004, 30005};
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback callback, int what, Bundle bundle) {
        switch (what) {
            case 30001:
                checkLocationInfo(bundle, callback);
                break;
            case 30002:
                startLocationUpdate(bundle, callback);
                break;
            case 30003:
                stopLocationUpdate(bundle, callback);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleAsyncQuery(MiniAppCallback caller, int what, Bundle data) {

    }

    @Override
    public Message handleMessage(int what, Bundle data) {
        return null;
    }

    @Override
    public Message handleQuery(int what, Bundle data) {
        // 30004 carries fix JSON and becomes onLocationChange. 30005 carries either an error code
        // or, after a stop, an empty "{}", and becomes offLocationChange. A string that cannot be
        // parsed is logged, and no callback fires.
        if (what == 30004) {
            String locationResult = data.getString("location_result");
            if (DebugLog.DEBUG) {
                DebugLog.debug("LocationMsgHandler", "location result:" + locationResult);
            }
            try {
                JSONObject jsonObject = new JSONObject(locationResult);
                invokeCallback("onLocationChange", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (what == 30005) {
            String locationResult = data.getString("location_result");
            if (DebugLog.DEBUG) {
                DebugLog.debug("LocationMsgHandler", "location error:" + locationResult);
            }
            try {
                JSONObject jsonObject = new JSONObject(locationResult);
                invokeCallback("offLocationChange", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Looks up the API registered under "on". The event is delivered only when that API is an
     * EventListenerApi; otherwise it is dropped without notice.
     */
    private void invokeCallback(String apiName, JSONObject jsonObject) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "getCallback");
        }
        IApi api = MiniAppManager.getInstance().getApisManager().getApi("on");
        if (api instanceof EventListenerApi) {
            EventListenerApi eventApi = (EventListenerApi) api;
            eventApi.callback(apiName, jsonObject);
        }
    }

    private void checkLocationInfo(Bundle bundle, final MiniAppCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "checkLocationInfo");
        }
        // A missing "altitude" key reads as false, so altitude is left out of the reply.
        final boolean isWithAltitude = bundle.getBoolean("altitude");
        fetchLocation(isWithAltitude, callback);
    }

    /**
     * One-shot fetch, independent of locationClient and registerList. A result answers the
     * callback with what=1 and a location_result JSON. An error answers with what=2.
     */
    private void fetchLocation(final boolean includeAltitude, final MiniAppCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "getLocationInfo");
        }
        LocationFetcher fetcher = new LocationFetcher();
        fetcher.setCallback(new LocationModels.ResultCallback() {
            @Override
            public void onResult(LocationModels.RemoteServiceStub info, int code) {
                if (DebugLog.DEBUG) {
                    DebugLog.info("kg_miniapp", "location info:" + info.toString());
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("latitude", info.latitude);
                map.put("longitude", info.longitude);
                map.put("speed", info.speed);
                map.put("horizontalAccuracy", info.accuracy);
                // Only requested altitude adds the two vertical fields. For example,
                // altitude=false yields just latitude, longitude, speed and horizontalAccuracy.
                if (includeAltitude) {
                    map.put("altitude", info.altitude);
                    map.put("verticalAccuracy", 0);
                }
                JSONObject jsonObject = JsonHelper.objectMapToJson(map);
                Message message = Message.obtain();
                // Reply codes used by this class: 1 is a one-shot result, 2 is a location error, 3
                // is success, and 4 is failure with an err_msg.
                message.what = 1;
                Bundle data = new Bundle();
                data.putString("location_result", jsonObject.toString());
                message.setData(data);
                try {
                    callback.handleMsg(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                // The error code itself is not forwarded; the caller only sees what=2.
                notifyLocationError(callback);
            }
        });
        fetcher.start(CellParams.create("KGMiniApp"));
    }

    private void startLocationUpdate(Bundle bundle, final MiniAppCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "startLocationUpdate");
        }
        // The GPS check runs before any registration. With GPS off, the caller gets what=4 with a
        // message asking to turn GPS on, and registerList is unchanged.
        boolean gpsEnabled = isGpsEnabled(getContext());
        if (!gpsEnabled) {
            String errMsg = "请打开GPS";
            notifyFail(errMsg, callback);
            return;
        }
        String classname = bundle.getString("key_kma_classname");
        // A missing or empty classname still leads to a success reply, but nothing is registered,
        // so no fixes will reach that caller.
        if (!TextUtils.isEmpty(classname)) {
            registerList.add(classname);
        }
        // A client is already running, so this caller simply joins registerList and shares it.
        if (locationClient != null) {
            notifySuccess(callback);
            return;
        }
        // The first registrant creates the client and attaches the listener. setupLocationOptions
        // must run after this, because it dereferences locationClient.
        locationClient = new LocationClientImpl(KGCommonApplication.getContext());
        locationClient.setListener(locationListener);
        //初始化locationclientoption
        setupLocationOptions(CellParams.create("KGMiniApp"));
        notifySuccess(callback);
    }

    private void stopLocationUpdate(Bundle bundle, MiniAppCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "stopLocationUpdate");
        }
        String classname = bundle.getString("key_kma_classname");
        // Stopping requires a prior registered start. Otherwise the caller gets what=4 and nothing
        // changes.
        if (TextUtils.isEmpty(classname) || !registerList.contains(classname)) {
            String errMsg = "该小程序没有startLocationUpdate";
            notifyFail(errMsg, callback);
            return;
        }
        registerList.remove(classname);
        if (registerList.size() == 0) {
            releaseLocationClient();
        }
        notifySuccess(callback);
        // After the success reply, the leaving mini app is sent a 30005 with an empty "{}".
        // handleQuery turns this into offLocationChange, so that event also signals a stop.
        final JSONObject jsonObject = new JSONObject();
        MessageDispatcher.send(classname, MessageBuilder.obtain(30005).put("location_result",
                jsonObject.toString()).build());
    }

    /**
     * Returns false for a null context or any exception from the system service, and
     * startLocationUpdate then refuses to start.
     */
    private boolean isGpsEnabled(Context context) {
        boolean gpsEnabled = false;
        if (context == null)
            return gpsEnabled;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gpsEnabled;
    }

    private void setupLocationOptions(CellParams cellParams) {
        final LocationOptions locationOpt = new DefaultLocationOption();
        // 设置建议的定位精度
        locationOpt.setAccuracy(LocationOptions.LocationAccuracy.Hight_Accuracy);
        // Continuous mode: a fix every 3000 ms with address details, because once-location is
        // false.
        locationOpt.setInterval(3000L);
        // 设置是否获取位置描述信息
        locationOpt.setNeedAddress(true);
        // 是否只定位一次
        locationOpt.setOnceLocation(false);
        locationClient.setOption(locationOpt);
        locationClient.setCellParams(cellParams);
    }

    /**
     * Stops, destroys and nulls the client so the next start builds a fresh one. The null check
     * makes repeat calls do nothing.
     */
    private void releaseLocationClient() {
        if (DebugLog.DEBUG)
            DebugLog.debug("LocationMsgHandler", "Lbstask  onDestory");
        if (locationClient != null) {
            locationClient.stop();
            locationClient.destroy();
            locationClient = null;
        }
    }

    /**
     * what=3 with no data. A RemoteException from the callback is only logged, so the caller may
     * never learn the result.
     */
    private void notifySuccess(MiniAppCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "onSuccess");
        }
        Message message = Message.obtain();
        message.what = 3;
        try {
            callback.handleMsg(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * what=4, with the reason under "err_msg".
     */
    private void notifyFail(String errMsg, MiniAppCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "onFail");
        }
        Message message = Message.obtain();
        message.what = 4;
        Bundle data = new Bundle();
        data.putString("err_msg", errMsg);
        message.setData(data);
        try {
            callback.handleMsg(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * what=2 with no data, used only by the one-shot fetch.
     */
    private void notifyLocationError(MiniAppCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.info("kg_miniapp", "onLocationError");
        }
        Message message = Message.obtain();
        message.what = 2;
        try {
            callback.handleMsg(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
