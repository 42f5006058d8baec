/*
 * Signs request parameters. Values go into a TreeMap, so keys come back sorted; they are joined as
 * key=value pairs with ampersands, given a fixed suffix, MD5-hashed, and cut to 16 lowercase
 * characters. Callers must add every parameter with putParam before calling sign, because only
 * keys held here are signed.
 */
package com.zaltatro.android.app.player.domain.soclip;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;
import java.util.TreeMap;

public class SoclipParamSigner {
    //签名参数集合
    private TreeMap<String, Object> params;

    public SoclipParamSigner() {
        params = new TreeMap<String, Object>();
    }

    /**
     * Builds the sorted query string and appends the fixed suffix before hashing. Any exception is
     * logged and an empty string is returned, as it also is when the hash comes back empty.
     */
    public String sign(Map<String, Object> request_params) {
        String build_data = buildQueryString(request_params);
        if (TextUtils.isEmpty(build_data)) {
            // With no parameters the joined string is empty, so the literal {} is hashed instead.
            build_data = "{}";
        }
        //加签
        try {
            Md5Utils md5Utils = new Md5Utils();
            String signValue = md5Utils.getMd5((build_data) + "<SIGN_SALT>");
            if (!TextUtils.isEmpty(signValue)) {
                // Keeps characters 8 through 23 of the digest, 16 in all, in lowercase.
                return signValue.substring(8, 24).toLowerCase();
            }
        } catch (Exception ex) {
            DebugLog.error(ex);
        }
        return "";
    }

    /**
     * 按参数名顺序拼接待签名的参数串
     */
    private String buildQueryString(Map<String, Object> request_params) {
        StringBuilder entity = new StringBuilder();
        // Keys come from this signer's own map, in sorted order, but values are read from the
        // argument map. A key missing there, or holding null, becomes the text null. For example,
        // hash=abc and mixsongid=1 join as hash=abc&mixsongid=1.
        for (String key : params.keySet()) {
            entity.append((key) + "=" + request_params.get(key) + "&");
        }
        String encode = entity.toString();
        if (!TextUtils.isEmpty(encode)) {
            // Drops the trailing ampersand left by the loop.
            encode = encode.substring(0, encode.length() - 1);
        }
        else
            encode = "";
        return encode;
    }

    public void putParam(String key, Object val) {
        params.put(key, val);
    }

    public TreeMap<String, Object> getParams() {
        return params;
    }
}
