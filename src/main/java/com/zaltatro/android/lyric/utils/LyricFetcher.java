/*
 * Fetches a list from a server through the app's NetworkManager and returns it parsed into a
 * LyricResponse. requestList builds a GET request carrying the platform and app version. The inner
 * handler keeps the body text it is given and parses it when asked for the response data. A failed
 * request or an unparseable body still yields a LyricResponse, left at its default values.
 */
package com.zaltatro.android.lyric.utils;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LyricFetcher {

    /**
     * Runs the request and the parse on the calling thread and never throws. When nothing was
     * parsed, status stays 0 and isSuccess is false, so callers check that first.
     */
    public LyricResponse requestList() {
        LyricRequest request = new LyricRequest();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", 0);
        params.put("version", DisplayUtils.getAppVersion(KGCommonApplication.getContext()));

        request.setParams(params);
        ResponseHandler responseHandler = new LyricResponseHandler();
        LyricResponse response = new LyricResponse();
        try {
            NetworkManager.getInstance().request(request, responseHandler);
            // Parsing happens only here, after request has returned, so it works on whatever body
            // text setContext stored.
            responseHandler.getResponseData(response);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return response;
    }
    
    class LyricResponseHandler implements ResponseHandler {
        private String json;

        @Override
        public void getResponseData(Object out) {
            final LyricResponse response = (LyricResponse) out;
            parseResponse(response);
        }

        @Override
        public void setContext(byte[] buffer) {
            // A null or empty buffer, or a failed decode, leaves json null, and parseResponse then
            // fills nothing.
            if (buffer != null && buffer.length > 0) {
                try {
                    json = new String(buffer, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onHeaderException(int errorType, String description, int statusCode, Header[] headers) {

        }

        @Override
        public void onContentException(int errorType, String description, int statusCode, byte[] content) {

        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }

        /**
         * status, errcode and error are read from any well-formed body. The list is taken only
         * when status is 1 and a data object is present, so it can be null even when isSuccess is
         * true.
         */
        public void parseResponse(LyricResponse response) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject json = new JSONObject(this.json);
                    response.status = json.optInt("status");
                    response.errorCode = json.optInt("errcode");
                    response.errorMessage = json.optString("error");
                    if (response.status == 1) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            response.list = data.optJSONArray("list");
                        }
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        }
    }

    /**
     * Plain result holder; fields the body did not supply keep their defaults of 0 or null.
     */
    public static class LyricResponse {
        public int status;
        public int errorCode;
        public String errorMessage;

        public JSONArray list;

        public boolean isSuccess() {
            return this.status == 1;
        }
    }

    /**
     * The request's address comes from the config key below; requestList sets its parameters.
     */
    class LyricRequest extends AbstractNetRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.BLUETOOTH_NAME_URL;
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "BluetoothName";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }
}
