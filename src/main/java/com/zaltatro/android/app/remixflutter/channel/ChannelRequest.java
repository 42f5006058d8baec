/*
 * Turns the argument map of a Flutter network request into a ChannelRequest holding its url,
 * params, signing inputs, headers and the integers method, dataType and responseType. fromMap
 * fills the fields in order and stops at the first failure.
 */
package com.zaltatro.android.app.remixflutter.channel;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class ChannelRequest {
    public String url;
    public int method;
    public HashMap<String, Object> params;
    public SignParams signParams;
    public HashMap<String, String> header;
    public int dataType;
    public int responseType;

    /**
     * A failure is only logged, and the partly filled request is still returned. For example, if
     * signParams is missing, url and params are set, but signParams and header stay null and the
     * three ints stay 0.
     */
    public static ChannelRequest fromMap(HashMap<String, Object> map) {
        ChannelRequest channelRequest = new ChannelRequest();
        try {
            channelRequest.url = (String) map.get("url");
            channelRequest.params = (HashMap<String, Object>) map.get("params");

            HashMap<String, Object> signParamsMap = (HashMap<String, Object>) map.get("signParams");

            SignParams signParams = new SignParams();
            signParams.urlParams = (HashMap<String, Object>)signParamsMap.get("urlParams");
            signParams.bodyParams = (HashMap<String, Object>)signParamsMap.get("bodyParams");
            // An absent isCdnRequest leaves cdnRequest false, so parsing goes on to the header,
            // method, dataType and responseType.
            signParams.cdnRequest = Boolean.TRUE.equals(signParamsMap.get("isCdnRequest"));
            signParams.saltKey = (String) signParamsMap.get("saltKey");
            channelRequest.signParams = signParams;

            channelRequest.header = (HashMap<String, String>) map.get("header");
            // Unboxes the value; a missing method throws here, which leaves method, dataType and
            // responseType at 0 while header is already set.
            channelRequest.method = (int) map.get("method");
            channelRequest.dataType = (int) map.get("dataType");
            channelRequest.responseType = (int) map.get("responseType");
        } catch (Exception e) {
            DebugLog.logError("FlutterChannelRequest", e.getMessage());
        }
        return channelRequest;
    }


    /**
     * Only the url and body maps have getters; cdnRequest and saltKey are written by fromMap
     * alone. The SerializedName keys match the map keys for Gson.
     */
    public static class SignParams {
        @SerializedName("urlParams")
        private HashMap<String, Object> urlParams;

        @SerializedName("bodyParams")
        private HashMap<String, Object> bodyParams;

        @SerializedName("isCdnRequest")
        private boolean cdnRequest;

        @SerializedName("saltKey")
        private String saltKey;

        public HashMap<String, Object> getUrlParams() {
            return urlParams;
        }

        public HashMap<String, Object> getBodyParams() {
            return bodyParams;
        }
    }

    /**
     * signParams prints through Object's default toString, since SignParams does not override it.
     */
    @Override
    public String toString() {
        return "ChannelRequestInfo{" +
                "url='" + url + '\'' +
                ", method=" + method +
                ", params=" + params +
                ", signParams=" + signParams +
                ", header=" + header +
                ", dataType=" + dataType +
                ", responseType=" + responseType +
                '}';
    }
}
