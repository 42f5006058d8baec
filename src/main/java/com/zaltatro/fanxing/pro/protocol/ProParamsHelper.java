package com.zaltatro.fanxing.pro.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.util.Map;

/**
 * The parameters every signed live-service request carries besides its own: the signed-in user,
 * the install channel and the device id; with withDevice also the device's model, brand and
 * maker and the verification data, which the live service checks on list requests.
 */
public class ProParamsHelper {

    public static void appendCommonParams(String url, boolean withDevice, Map<String, Object> params) {
        Context context = KGCommonApplication.getContext();
        long userId = UserPrefs.getValidUserId();
        if (userId > 0 && !params.containsKey("kugouId")) {
            params.put("kugouId", userId);
        }
        String channel = DisplayUtils.getChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }
        String deviceId = DisplayUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId) && !params.containsKey("device")) {
            params.put("device", deviceId);
        }
        if (withDevice) {
            RequestInfoHelper.putDeviceInfoMap(params);
            RequestInfoHelper.putVerificationDataMap(params);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("ProParamsHelper", "common params for " + url + ": " + params.keySet());
        }
    }
}
