package com.zaltatro.fanxing.ums.stats;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

/** Signs a live-service statistics report: the MD5 of its ids and time with the app's key. */
public class UmsSigner {

    public static String sign(Context context, String productId, String time, String deviceId, String imei, String imsi) {
        return StringUtils.md5(productId + time + deviceId + imei + imsi + DisplayUtils.getAppKey());
    }
}
