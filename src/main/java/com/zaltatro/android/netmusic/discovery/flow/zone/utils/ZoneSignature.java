package com.zaltatro.android.netmusic.discovery.flow.zone.utils;

import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;

/**
 * The signature of the recommendation and zone requests: MD5 of the key, the parameters as
 * "name=value" sorted by name (no separators), and the key again. Only the parameters in the map
 * when it is called are covered.
 */
public class ZoneSignature {

    public static String sign(Map<String, ?> params, String key) {
        String k = key == null ? "" : key;
        return Md5Utils.md5Hex(k + ApiParams.joinSorted(params) + k);
    }

    public static String getSignature(Map<String, ?> params, String key) {
        return sign(params, key);
    }
}
