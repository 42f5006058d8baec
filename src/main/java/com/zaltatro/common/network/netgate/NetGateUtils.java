package com.zaltatro.common.network.netgate;

import android.net.Uri;
import android.text.TextUtils;

/** Address helpers for sending a request to another host. */
public final class NetGateUtils {

    private NetGateUtils() {
    }

    /**
     * The url with its host and port replaced, e.g. port 8080, host "b.example" and
     * "http://a.example/x?y=1" give "http://b.example:8080/x?y=1". A port of 0 or less keeps none.
     */
    public static String buildUrl(int port, String host, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String authority = port > 0 ? host + ":" + port : host;
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }
}
