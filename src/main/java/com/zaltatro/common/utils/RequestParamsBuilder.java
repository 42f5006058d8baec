/*
 * Builds the common parameter map for a request: app id, client version, seconds-based client
 * time, a signing key, user id, device mid, area code and login account name.
 */
package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsBuilder {
    public static Map<String, Object> buildRequestParams(Context context) {
        HashMap hashMap = new HashMap();
        String appId = ConfigManager.getInstance().getString(AppConstants.APP_ID);
        String appKey = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
        String clientVer = String.valueOf(DisplayUtils.getVersionCode(context));
        // Seconds, not milliseconds, so 1234567 ms becomes 1234. The same value feeds both the key
        // hash and the clienttime field, so the two agree.
        long clientTime = System.currentTimeMillis() / 1000;
        String key = new Md5Utils().toMd5(appId + appKey + clientVer + clientTime);
        String mid = StringUtils.toMid(DisplayUtils.getDeviceId(context));
        // A non-numeric app id is logged and the appid entry is left out, instead of the whole
        // build failing.
        try {
            hashMap.put("appid", Integer.valueOf(appId));
        } catch (NumberFormatException e) {
            DebugLog.e(e);
        }
        hashMap.put("clientver", Integer.valueOf(clientVer));
        hashMap.put("platform", "android");
        hashMap.put("clienttime", Long.valueOf(clientTime));
        hashMap.put("key", key);
        hashMap.put("userid", UserPrefs.getValidUserId() + "");
        hashMap.put("mid", mid);
        hashMap.put("area_code", UserPrefs.getKey80Value());
        hashMap.put("clienttoken", UserPrefs.getLoginAccountName());
        return hashMap;
    }
}
