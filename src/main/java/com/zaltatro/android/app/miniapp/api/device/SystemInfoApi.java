/*
 * Reports device and display facts to mini-apps as one JSON object, through either getSystemInfo
 * (callback) or getSystemInfoSync (return value). onCreate reads brand, model, display metrics,
 * status bar height, app version and build strings once and stores them in fields. getSysInfoMap
 * combines these with camera permission, Bluetooth, GPS and Wi-Fi state, which are read at call
 * time. onCreate must have run before any query, or the cached fields stay at their defaults.
 */
package com.zaltatro.android.app.miniapp.api.device;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.voicehelper.bluetooth.BluetoothHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.ums.util.ClickThrottle;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoApi extends BaseApi {

    /**
     * Both names return the same JSON; the Sync one is answered only through invokeSync.
     */
    private static final String KEY_getSystemInfo = "getSystemInfo";
    private static final String KEY_getSystemInfoSync = "getSystemInfoSync";

    /**
     * 辨识
     */
    private String brand;
    private String model;
    private float pixelRatio;//设备像素比
    /**
     * 屏幕高宽
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 可使用窗口宽度 (windowWidth)
     */
    private int windowWidth;
    /**
     * 可使用窗口高度 (windowHeight)
     */
    private int windowHeight;

    private int statusBarHeight;

    private String version;// 应用版本号
    private String system;//操作系统版本
    private String platform;//客户端平台
    private String SDKVersion;

    private String gitVersion;

    public SystemInfoApi(Context context) {
        super(context);
    }

    /**
     * Captures the fixed device and display values once; until this runs, queries report null,
     * zero or empty values for them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        brand = Build.BRAND;
        model = Build.MODEL;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        pixelRatio = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        windowWidth = metrics.widthPixels;
        // This local shadows the field: it holds the raw status bar height, and it stays 0 before
        // KitKat.
        int statusBarHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }

        // The field reports dp2px of 34 plus the raw height, while windowHeight below subtracts
        // only the raw height: a screen height of 2340 with a raw status bar of 24 gives a
        // windowHeight of 2316.
        this.statusBarHeight = DisplayUtils.dp2px(KGCommonApplication.getContext(), (float) (34 + statusBarHeight));
        windowHeight = metrics.heightPixels - statusBarHeight;
        version = Integer.toString(DisplayUtil.getAppVersionCode(getContext()));
        system = Build.VERSION.RELEASE;
        platform = "android";
        SDKVersion = "1.0.7";
        gitVersion = DeviceInfoUtils.getGitVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String[] apis() {
        return new String[]{
                KEY_getSystemInfo,
                KEY_getSystemInfoSync
        };
    }

    /**
     * Ignores the api name and params and always succeeds with the current info.
     */
    @Override
    public void invoke(String api, JSONObject params, IJSCallback callback) {
        JSONObject jsonObject = getSysInfoMap();
        callback.onSuccess(jsonObject);
    }

    /**
     * Camera permission and Bluetooth, GPS and Wi-Fi state are read fresh on every call, unlike
     * the values cached in onCreate.
     */
    private JSONObject getSysInfoMap() {
        boolean cameraAuthorized = KGPermission.hasPermissions(mContext.getApplicationContext()
                , Manifest.permission.CAMERA);
        boolean bluetoothEnabled = BluetoothHelper.isBluetoothEnabled();
        boolean locationEnabled = GpsHelper.isGpsEnabled(mContext.getApplicationContext());
        boolean wifiEnabled = getWifiEnabled();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand", brand)
                    .put("model", model)
                    .put("pixelRatio", pixelRatio)
                    .put("screenWidth", screenWidth)
                    .put("screenHeight", screenHeight)
                    .put("windowWidth", windowWidth)
                    .put("windowHeight", windowHeight)
                    .put("statusBarHeight", statusBarHeight)
                    .put("version", version)
                    .put("system", system)
                    .put("platform", platform)
                    .put("SDKVersion", "1.0.7")
                    .put("gitversion", gitVersion)
                    .put("cameraAuthorized", cameraAuthorized)
                    .put("bluetoothEnabled", bluetoothEnabled)
                    .put("locationEnabled", locationEnabled)
                    .put("wifiEnabled", wifiEnabled);
        } catch (JSONException e) {
            // A JSON failure is only printed, and the object is returned filled up to that point.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Gives false when the Wi-Fi state permission is missing, when the service is unavailable or
     * when any exception is thrown.
     */
    private boolean getWifiEnabled() {
        boolean wifiEnabled = false;
        try {
            if (KGPermission.hasPermissions(mContext.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    wifiEnabled = wifiManager.isWifiEnabled();
                }
            }
        } catch (Exception e) {

        }
        return wifiEnabled;
    }

    /**
     * Returns null for any name other than getSystemInfoSync.
     */
    @Override
    public Object invokeSync(String api, String data) {
        if (KEY_getSystemInfoSync.equals(api)) {
            return getSysInfoMap();
        }
        return null;
    }

}
