/*
 * Supplies the upload settings and the common set of fields that the BI reporting code attaches to
 * each event. fillParams adds several groups of fields to the given map: page names and ids for
 * the top two tracked activities, app, plugin and patch versions, device and network data, user
 * ids, the session id, the last location and the IP. The session id is static and is regenerated
 * by each constructor call, so the most recently built instance decides it for all instances.
 * deviceId and ip are cached per instance after their first successful lookup.
 */
package com.zaltatro.fanxing.support;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.support.hotfix.BuildInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.allinone.base.bi.params.provider.BiParamsProvider;
import com.zaltatro.fanxing.base.BaseActivity;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.common.util.EaseOutInterpolator;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.util.ActivityTracker;
import com.zaltatro.fanxing.util.FxLocation;
import com.zaltatro.fanxing.util.LocationHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BiParamsProvider4Common
 */
public class CommonBiParamsProvider implements BiParamsProvider {
    private Context context;
    /**
     * Public and static, so addBiParams in every instance reads it, and each construction replaces
     * it.
     */
    public static String sessionId;
    private String deviceId;
    private String ip;

    public CommonBiParamsProvider(Context c) {
        // The session id is built from the application context, while c is kept for the per-call
        // lookups of version, imei, channel and network.
        sessionId = generateSessionId(KGCommonApplication.getContext());
        this.context = c;
    }

    @Override
    public int getBatchSize() {
        // Returns a constant. Like the interval, debug flag and expiry below, it does not change
        // at runtime.
        return 50;
    }

    @Override
    public int getUploadInterval() {
        return 30000;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public long getExpireTime() {
        return 604800000L;
    }

    @Override
    public Map<String, String> fillParams(Map<String, String> map) {
        // Any exception is logged and swallowed, and the map passed in is returned. If that map
        // was non-null, it may already hold some of the fields. If null was passed, null comes
        // back, because the map created inside addBiParams is lost.
        try {
            map = addBiParams(map);
        }
        catch (Exception e) {
            com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.logError("BiParamsProvider4Common", e.getMessage());
        }
        return map;
    }

    private Map<String, String> addBiParams(Map<String, String> map) {
        if (map == null) {
            // A null map is replaced, so a caller can pass nothing and still receive every field.
            map = new HashMap<String, String>();
        }
        // rpg and rpgsid come from the second-to-last tracked activity, and pg and pgsid from the
        // top one. For an activity that is not a BaseActivity, its name and its id are the same
        // simple class name.
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "rpg", getPreviousPageName());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "pg", getCurrentPageName());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "pgsid", getCurrentPageId());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "rpgsid", getPreviousPageId());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "ver", DisplayUtils.getVersionCode(this.context));
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "pluver", String.valueOf(FanxingMediaWrapper.pluginVersion));
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "patver", BuildInfo.getPatchId());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "plat", "5");
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "imei", DisplayUtils.getImei(this.context));
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "uuid", PreferenceManager2.getInstance().getUuid());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "devid", getDeviceId());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "sid", sessionId);
        // Both user ids are reported as -1 when not positive, so 0 never appears in these fields.
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "kgid", getKgUserId());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "fxid", getFxUserId());
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "chnel", DisplayUtils.getChannel(this.context));
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "dmod", android.os.Build.MODEL);
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "dbnd", android.os.Build.BRAND);
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "dver", android.os.Build.VERSION.RELEASE);
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "net", EaseOutInterpolator.getNetworkType(this.context));
        FxLocation.LocationInfo fix = LocationHelper.getLocation();
        // The last fix as "longitude,latitude", the order the map service's codes use.
        String location = fix == null ? null : fix.longitude + "," + fix.latitude;
        // When there is no fix, null is passed for the field.
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "loc", TextUtils.isEmpty(location) ? null : location);
        // The address is fetched only while ip is empty. Once one is found, it is reused for the
        // lifetime of this instance, even across network changes.
        if(TextUtils.isEmpty(ip)) {
            ip = EaseOutInterpolator.getIpAddress(true);
        }
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "ip", ip);
        com.zaltatro.fanxing.allinone.base.bi.core.BiUtil.putParam(map, "gitver", DeviceInfoUtils.getGitVersion());
        return map;
    }

    @Override
    public void onPageChanged(String farPage, String page) {
    }

    /**
     * 获取用户ID
     */
    private static long getKgUserId() {
        long longValue = GlobalUser.getKugouUserId();
        // Zero or negative ids become -1. For example, 0 gives -1 and 12345 is returned unchanged.
        if (longValue <= 0) {
            longValue = -1L;
        }
        return longValue;

    }

    private static long getFxUserId() {
        long longValue = GlobalUser.getFanxingUserId();
        if (longValue <= 0) {
            longValue = -1L;
        }
        return longValue;
    }

    /**
     * 获取当前页面
     */
    public static String getCurrentPageName() {
        Activity topActivity4Common = ActivityTracker.getInstance().getTopActivity();
        if (topActivity4Common == null) {
            return null;
        }

        return topActivity4Common.getClass().getSimpleName();
    }

    /**
     * 获取上一页面
     */
    public static String getPreviousPageName() {
        List<WeakReference<Activity>> activityList = ActivityTracker.getInstance().getActivityList();
        // Needs at least two tracked activities. Index size - 2 is the entry below the top, so
        // three entries give index 1. A cleared weak reference yields null.
        if (activityList != null && activityList.size() >= 2) {
            int index = activityList.size() - 1 - 1;
            WeakReference<Activity> activityr = activityList.get(index);
            Activity activity = activityr.get();
            if (activity != null) {
                return activity.getClass().getSimpleName();
            }
        }
        return null;
    }

    /**
     * 获取当前pageId
     */
    private static String getCurrentPageId() {
        Activity topActivity4Common = ActivityTracker.getInstance().getTopActivity();
        String page = null;
        if (topActivity4Common != null) {
            // A BaseActivity supplies its own page id, and any other activity falls back to its
            // simple class name.
            if (topActivity4Common instanceof BaseActivity) {
                page = ((BaseActivity) topActivity4Common).getPageId();
            } else {
                page = topActivity4Common.getClass().getSimpleName();
            }
        }
        return page;
    }

    /**
     * 获取上一pageId
     */
    private static String getPreviousPageId() {
        List<WeakReference<Activity>> activityList = ActivityTracker.getInstance().getActivityList();
        String page = null;
        if (activityList != null && activityList.size() >= 2) {
            int index = activityList.size() - 1 - 1;
            WeakReference<Activity> activityr = activityList.get(index);
            Activity activity = activityr.get();
            if (activity != null) {
                if (activity instanceof BaseActivity) {
                    page = ((BaseActivity) activity).getPageId();
                } else {
                    page = activity.getClass().getSimpleName();
                }
            }
        }
        return page;
    }

    /** 生成会话 id：imei 与开机时长拼接后取 md5
     */
    private static String generateSessionId(Context c) {
        // String.valueOf turns a null imei into "null" instead of throwing. The elapsedRealtime
        // milliseconds appended after it make ids from separate constructions differ.
        StringBuilder sb = new StringBuilder(String.valueOf(DisplayUtils.getImei(c)));
        sb.append(SystemClock.elapsedRealtime());
        return Md5Utils.getMd5(sb.toString());
    }

    /**
     * 设备标识，首次调用时拼接并缓存
     */
    public String getDeviceId() {
        if (deviceId == null) {
            // The "$" joins the two parts, so prefix "a1" and suffix "b2" give "a1$b2". Once set,
            // the value is never recomputed.
            deviceId = DisplayUtils.getDeviceIdPrefix(context) + "$" + DisplayUtils.getDeviceIdSuffix(context);
        }
        return deviceId;
    }
}
