package com.zaltatro.ktv.android.kroom.protocol.token;

import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The token of a sing-room request: the MD5 of all its params as "key=value" pairs joined by '&'
 * in key order, the sign included and any earlier token left out.
 */
public class KRoomTokenHelper {

    public static String buildToken(Map<?, ?> params) {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : params.entrySet()) {
            sorted.put(String.valueOf(e.getKey()), e.getValue());
        }
        sorted.remove("token");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return Md5Utils.getMd5(sb.toString());
    }
}
