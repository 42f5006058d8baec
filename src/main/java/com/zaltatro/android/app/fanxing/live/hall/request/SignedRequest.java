/*
 * Holds request params in a sorted map and builds a signed parameter table from them. buildParams
 * can first fold device identifiers into an encrypted protectParams entry, then copies every value
 * as a string and adds a sign. saveCache and loadCache work only when a subclass returns a
 * non-empty getCacheKey. The nested SimTypeRequest adds common headers plus a sim-type header.
 */
package com.zaltatro.android.app.fanxing.live.hall.request;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.core.common.encrypt.EncryptHelper;
import com.zaltatro.fanxing.pro.protocol.ProParamsHelper;
import com.zaltatro.common.network.util.HeaderUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class SignedRequest {

    /**
     * The sorted TreeMap gives the query string, and so the sign, a fixed key order.
     */
    protected TreeMap<String, Object> params = new TreeMap<>();
    private boolean mEnableEncryptParams;

    public void fillBaseParams(String url, boolean adds) {
        params.put("version", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        params.put("platform", String.valueOf(1));
        ProParamsHelper.appendCommonParams(url, adds, params);
    }

    /**
     * Encryption runs first and changes params itself. "sign" is added after it is computed, so it
     * is not part of its own hash.
     */
    public Hashtable<String, Object> buildParams() {
        Hashtable<String, Object> ps = new Hashtable<>();
        if(mEnableEncryptParams){
            encryptPrams();
        }
        for(String key:params.keySet()) {
            ps.put(key, String.valueOf(params.get(key)));
        }
        
        // 计算签名
        String sign = computeSign(ps);
        ps.put("sign", sign);
        
        return ps;
    }

    /**
     * For example, page=1 and pageSize=20 give "page=1&pageSize=20". The fixed salt is appended,
     * the text is hashed with MD5, and hex characters 8 to 23 are kept, lowercased. An empty query
     * is hashed as "{}", and any failure gives "".
     */
    private String computeSign(Map<String, Object> ps) {
        String res = buildQueryString(ps);
        if (TextUtils.isEmpty(res)) {
            res = "{}";
        }
        
        /**
         * 真正的签名计算
         */
        try {
            String sign = new Md5Utils().toMd5(res+ "SIGN_SALT_PLACEHOLDER");
            // 取结果中间的 16 位作为签名
            if (!TextUtils.isEmpty(sign)) {
                return sign.substring(8, 24).toLowerCase();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return "";
    }
    
    private String buildQueryString(Map<String, Object> ps) {
        StringBuilder sb = new StringBuilder();
        // Keys come from the sorted params map and values from ps; the trailing '&' is trimmed
        // below.
        for (String key : params.keySet()) {
            sb.append(key + "=" + ps.get(key) + "&");
        }
        
        String query = sb.toString();
        if (!TextUtils.isEmpty(query)) {
            return query.substring(0, query.length() - 1);
        }
        
        return "";
    }

    protected void saveCache(String responseBody) {
        String cacheKey = getCacheKey();
        if(TextUtils.isEmpty(cacheKey)) {
            return;
        }
        FileUtils2.writeStringToFile(cacheKey,responseBody);
    }

    protected String loadCache() {
        String cacheKey = getCacheKey();
        if(TextUtils.isEmpty(cacheKey)) {
            return "";
        }
        try {
            String text = FileUtils2.readFileToString(cacheKey);
            // Callers get "" rather than null, both for a missing file and for a runtime error
            // while reading.
            return text == null ? "" : text;
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return "";
        }
    }

    protected String getCacheKey() {
        return "";
    }


    public static abstract class SimTypeRequest extends AbstractNetRequest {

    @Override
    public Header[] getHttpHeaders() {
        Header[] headers = super.getHttpHeaders();
        headers = addSimTypeHeader(HeaderUtils.addCommonHeaders(headers));
        return headers;
    }

    /**
     * With free flow enabled, returns a copy one slot longer with sim-type last, or a one-element
     * array when headers is null. Otherwise the same array is returned unchanged.
     */
    private Header[] addSimTypeHeader(Header[] headers) {
        if (UnicomFlowHelper.isFreeFlowEnabled(true)) {
            Header[] newHeaders;
            if (headers != null) {
                newHeaders = new Header[headers.length + 1];
                for (int i = 0; i < headers.length; i++) {
                    newHeaders[i] = headers[i];
                }
                newHeaders[headers.length] = new BasicHeader("sim-type", "union-king");
                return newHeaders;
            } else {
                newHeaders = new Header[]{
                        new BasicHeader("sim-type", "union-king")
                };
                return newHeaders;
            }
        } else {
            return headers;
        }
    }
}
    public void enableEncryptParams() {
        mEnableEncryptParams = true;
    }

    // 设备相关参数加密后统一放入 protectParams
    private void encryptPrams(){

        // When EncryptHelper is off, device identifiers stay as plain params.
        if (!EncryptHelper.getInstance().isEnabled()) {
            return;
        }

        Iterator<String> it = params.keySet().iterator();
        TreeMap<String,Object> protectParams = new TreeMap<>();
        while(it.hasNext()) {
            String key = it.next();
            Object o = params.get(key);
            if(key.equals("device") || key.equals("std_dev") || key.equals("imei")){
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // key set is being walked.
                it.remove();
                protectParams.put(key,o);
            }


        }
        // protectParams is added only when at least one of device, std_dev and imei was present.
        if(!protectParams.isEmpty()){

            String encryptData = EncryptHelper.getInstance().encrypt(protectParams);
            params.put("protectParams",encryptData);
        }


    }
}
