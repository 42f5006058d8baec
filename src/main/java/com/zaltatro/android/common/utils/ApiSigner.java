package com.zaltatro.android.common.utils;

import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

/** Signs a request's parameters: MD5 of the key, the parameters sorted as key=value, and the key. */
public final class ApiSigner {

    private ApiSigner() {
    }

    public static String sign(Map<String, String> params, String key) {
        return NetworkUtils.signWithKey(NetworkUtils.joinSortedParams(params), key);
    }
}
