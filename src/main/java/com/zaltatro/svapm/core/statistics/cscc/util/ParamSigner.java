/*
 * Adds an app key, a timestamp and a signature to a request parameter map, then URL-encodes its
 * string values. The signature sorts the parameters by key, joins each key with its value, appends
 * the sign key and an optional raw body, and hashes the bytes with Digest. withParams is
 * signParams without a body.
 */
package com.zaltatro.svapm.core.statistics.cscc.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ParamSigner {
    /**
     * 增加安全参数，返回参数Map
     */
    public static Hashtable<String, Object> withParams(Hashtable<String, Object> params, String appkey,
                                                       String signKey, long timeStamp, boolean usePost) {

        return signParams(params, appkey, signKey, timeStamp, (byte[]) null, usePost);

    }

    /**
     * 增加安全参数，返回参数Map
     */
    public static Hashtable<String, Object> signParams(Hashtable<String, Object> params, String appkey,
                                                       String signKey, long timeStamp, byte[] postData, boolean usePost) {
        // Modifies and returns the caller's own map, and returns null for a null map. Because
        // Hashtable forbids null values, appkey must be non-null.
        if (params != null) {
            if (!usePost) {
                params.put("apikey", appkey);
            } else {
                params.put("appid", appkey);
            }
            params.put("", timeStamp);
            // The signature is computed before it is stored and before encoding, so it covers the
            // raw values but not the sign entry.
            params.put("sign", computeSign(signKey, params, postData));
            // Only String values are URL-encoded, so "a b+c" becomes "a+b%2Bc", while numeric
            // values such as the timestamp stay objects. setValue on the iterated entry updates
            // the map in place.
            Iterator<Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, Object> entry = it.next();
                Object value = entry.getValue();
                if (value instanceof String) {
                    String str = (String) value;
                    try {
                        str = URLEncoder.encode(str, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    entry.setValue(str);
                }
            }

        }
        return params;
    }

    /**
     * 计算签名
     */
    private static String computeSign(String signKey, Hashtable<String, Object> moreParams, byte[] postData) {

        // For example, {appid=7, length=0} with sign key "k" gives "appid7length0k".
        String nonUrlEncodedSign = buildSignString(moreParams) + signKey;
        byte[] signbuff = null;
        try {
            signbuff = nonUrlEncodedSign.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The raw body bytes follow the string bytes, so any change to the posted body changes the
        // signature.
        if (postData != null) {
            byte[] tempBuf = new byte[signbuff.length + postData.length];
            System.arraycopy(signbuff, 0, tempBuf, 0, signbuff.length);
            System.arraycopy(postData, 0, tempBuf, signbuff.length, postData.length);
            signbuff = tempBuf;
        }
        Digest md5 = new Digest();
        String sign = md5.digest(signbuff);
        return sign;
    }

    /**
     * 按键排序后拼接参数
     */
    private static String buildSignString(Hashtable<String, Object> params) {
        // Keys are sorted with the case-sensitive String.compareTo, and no separators are written,
        // so {ab=c} and {a=bc} both yield "abc". Values are written in decimal or string form.
        StringBuilder sb = new StringBuilder();

        List<Entry<String, Object>> entryList = new ArrayList(params.entrySet());
        Collections.sort(entryList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Map.Entry<String, Object> lhsEntry = (Entry<String, Object>) lhs;
                Map.Entry<String, Object> rhsEntry = (Entry<String, Object>) rhs;

                return lhsEntry.getKey().compareTo(rhsEntry.getKey());
            }
        });

        for (Entry<String, Object> entry : entryList) {
            sb.append(entry.getKey() + entry.getValue());
        }

        return sb.toString();
    }
}
