/*
 * Fetches the like state and like count of one object from a comments endpoint and fills a
 * LikeCountResult with it. fetchLikeCount builds a LikeCountRequest, passes it with a
 * ResponseHandler to NetworkManager, then asks the handler to parse the body text it kept into the
 * result. The handler and the result are linked only through that parse call, and the result's
 * objectId is set before the call so the parser can find the matching entry. Any failure leaves
 * status at its default of 0.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCountResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class LikeCountFetcher {

    /**
     * The result is returned even when the request or parsing throws. Nothing is parsed in that
     * case, so status stays 0, which callers read as failure.
     */
    public LikeCountResult fetchLikeCount(String code, String objectIds) {
        LikeCountResult result = new LikeCountResult();
        result.objectId = objectIds;
        LikeCountRequest request = new LikeCountRequest(code, objectIds);
        ResponseHandler handler = new ResponseHandler();
        try {
            NetworkManager.getInstance().request(request, handler);
            // Runs after request returns and reads whatever body text the handler stored. If no
            // text was stored, the result keeps its defaults.
            handler.parseResponse(result);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return result;
    }

    /**
     * Keeps the body as text; no response is rejected at this layer, the JSON "status" field
     * alone decides success.
     */
    private class ResponseHandler extends BaseHttpCallback<Object> {
        @Override
        public void getResponseData(Object responseEntity) {
            parseResponse((LikeCountResult) responseEntity);
        }

        @Override
        public void onContentException(int responseCode, String errorMessage, int responseLength, byte[] body) {
            if (body != null && body.length > 0) {
                try {
                    // Keeps the raw body as UTF-8 text for parseResponse. A decoding failure
                    // leaves the stored text unchanged.
                    indicatorView = new String(body, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        /**
         * Fills the result in steps and stops at the first missing piece. A status of 0 still
         * records status and errorCode, so callers can read the error code.
         */
        public void parseResponse(LikeCountResult likeCountResult) {
            if (TextUtils.isEmpty(indicatorView)) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(indicatorView);
                likeCountResult.status = obj.optInt("status");
                likeCountResult.errorCode = obj.optInt("error_code");
                if (likeCountResult.status == 0) {
                    return;
                }
                JSONObject listObj = obj.optJSONObject("list");
                if (listObj == null) {
                    return;
                }
                // The key is the whole objects string given to fetchLikeCount. An entry is found
                // only if the server keys it by exactly that string.
                JSONObject objectObj = listObj.optJSONObject(likeCountResult.objectId);
                if (objectObj == null) {
                    return;
                }
                // If "haslike" is missing, the value already in the result is kept, which is false
                // for a new result.
                likeCountResult.hasLike = objectObj.optBoolean("haslike", likeCountResult.hasLike);
                likeCountResult.likeCount = objectObj.optInt("count", 0);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }

    private class LikeCountRequest extends AbstractNetRequest {
        private String code = "";
        private String objectId = "";

        public LikeCountRequest(String code, String objectId) {
            this.code = code;
            this.objectId = objectId;
        }

        @Override
        public String getGetRequestParams() {
            // The appid value is read from config each time the query string is built. For
            // example, code "c" and objects "7" give
            // "code=c&childrenid=1&objects=7&kugouid=…&appid=…&clienttoken=…".
            String kugouCode = ConfigManager.getInstance().getString(ConfigKeys.commentAppId);
            return new StringBuffer()
                    .append("code=").append(this.code)
                    .append("&").append("childrenid=").append("1")
                    .append("&").append("objects=").append(this.objectId)
                    .append("&").append("kugouid=").append(UserPrefs.getValidUserId())
                    .append("&").append("appid=").append(kugouCode)
                    .append("&").append("clienttoken=").append(UserPrefs.getLoginAccountName())
                    .toString();
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.commentLikeNumsUrl;
        }

        public String getUrlPath() {
            return "/commentsv2/getlikenums";
        }

        @Override
        public String getUrl() {
            String host = super.getUrl();
            // An empty base from super.getUrl yields null rather than a bare path. A base of "X"
            // yields "X/commentsv2/getlikenums".
            return TextUtils.isEmpty(host) ? null : host + getUrlPath();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "commentSupporter";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

    }
}
