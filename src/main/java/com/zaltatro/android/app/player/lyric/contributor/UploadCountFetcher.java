/*
 * Fetches one user's lyric upload counts through NetworkManager and parses the JSON reply into an
 * UploadCountResponse. fetchUploadCount builds a request that signs its query with an MD5 key and
 * runs it with a handler. It then asks the handler to fill the response from the body text that
 * setContext stored. A failure at any step leaves the fields at their defaults, so status stays 0
 * and isSuccess is false.
 */
package com.zaltatro.android.app.player.lyric.contributor;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.utils.Md5Utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UploadCountFetcher {

    /**
     * The returned object is never null, even when the request or parsing throws.
     */
    public UploadCountResponse fetchUploadCount(long userId) {
        UploadCountResponse response = new UploadCountResponse();
        UploadCountRequest request = new UploadCountRequest(userId);
        UploadCountResponseHandler uploadCountResponseHandler = new UploadCountResponseHandler();
        try {
            NetworkManager.getInstance().request(request, uploadCountResponseHandler);
            uploadCountResponseHandler.getResponseData(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * An inner, non-static class, so it is created from a fetcher instance. Only status 1 counts
     * as success.
     */
    public class UploadCountResponse {
        public int status;
        public int total;
        public int passed;
        public int notPassed;
        public int unaudited;
        public String errorMsg;
        public int errorCode;

        public boolean isSuccess() {
            return status == 1;
        }
    }

    class UploadCountRequest extends AbstractNetRequest {
        private long userId;

        public UploadCountRequest(long userId) {
            this.userId = userId;
        }

        @Override
        public String getGetRequestParams() {
            int appId = ConfigManager.getInstance().getInt(AppConstants.LYRIC_UPLOAD_APP_ID);
            String appKey = ConfigManager.getInstance().getString(AppConstants.LYRIC_UPLOAD_APP_KEY);
            // The time is in seconds. The key is the MD5 of appId, appKey, time and uid joined
            // with no separator: appId 12, key k, time 1000 and uid 5 hash the string 12k10005.
            long apptimeInt = System.currentTimeMillis() / 1000;
            String rawKey = String.valueOf(appId) + appKey + String.valueOf(apptimeInt) + String.valueOf(userId);
            Md5Utils md5Utils = new Md5Utils();
            String realKey = md5Utils.getMd5(rawKey);
            // The string starts with "?" and sends the same time and uid that went into the key,
            // so the two must match.
            return (new StringBuffer()).append("?appid=").append(appId).append("&apptime=").append(apptimeInt).append("&uid=")
                    .append(userId).append("&key=").append(realKey).toString();
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.LYRIC_UPLOAD_COUNT_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "GET_LYRIC_UPLOAD_COUNT";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    class UploadCountResponseHandler implements ResponseHandler {
        private String responseText;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }

        @Override
        public void setContext(byte[] bytes) {
            // A null or empty body leaves responseText null, and getResponseData then changes
            // nothing.
            if (bytes != null && bytes.length > 0) {
                try {
                    responseText = new String(bytes, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(Object o) {
            UploadCountResponse uploadCountResponse = (UploadCountResponse) o;
            // optInt returns 0 for a missing key, so a reply without status counts as a failure. A
            // missing data object leaves every count at 0, and a parse error keeps whatever fields
            // were already set.
            if (uploadCountResponse != null && !TextUtils.isEmpty(responseText)) {
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    uploadCountResponse.status = jsonObject.optInt("status");
                    uploadCountResponse.errorMsg = jsonObject.optString("errormsg");
                    uploadCountResponse.errorCode = jsonObject.optInt("errorcode");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        uploadCountResponse.total = data.optInt("total");
                        uploadCountResponse.passed = data.optInt("passed");
                        uploadCountResponse.notPassed = data.optInt("notpassed");
                        uploadCountResponse.unaudited = data.optInt("unaudited");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Header and content errors are ignored here, so the response keeps its default values and
         * reads as a failure.
         */
        @Override
        public void onHeaderException(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onContentException(int i, String s, int i1, byte[] bytes) {

        }
    }
}
