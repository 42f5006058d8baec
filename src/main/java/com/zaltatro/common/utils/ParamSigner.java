package com.zaltatro.common.utils;

import com.zaltatro.common.userinfo.cache.SsaUtils;

import java.util.Hashtable;

/**
 * Signs a request's parameters in place: "signature" is the SsaUtils signature of the parameters
 * as they stand, the request body (none for a GET) and the service's secret.
 */
public class ParamSigner {

    public static void sign(Hashtable<String, Object> params, String body, String secret) {
        params.put("signature", SsaUtils.sign(params, body == null ? "" : body, secret));
    }

    public static void signWithBody(Hashtable<String, Object> params, String body, String secret) {
        sign(params, body, secret);
    }
}
