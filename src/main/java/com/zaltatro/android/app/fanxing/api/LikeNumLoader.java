/*
 * Looks up like counts and the current user's like state for a list of room items in one GET
 * request. fetchLikeNums keeps the list in the items field, joins the items' video ids into one
 * comma-separated objects value, and sends a LikeNumRequest through NetworkManager with a
 * LikeNumCallback. The callback keeps the raw response body as text in indicatorView, and
 * parseResponse turns that text into LikeCountResult entries by looking up each stored item's
 * video id in the response's list object. Because parseResponse reads the items field, a later
 * fetchLikeNums call on the same loader replaces the list that results are matched against.
 */
package com.zaltatro.android.app.fanxing.api;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCountResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.protocol.RequestSpec;
import com.zaltatro.common.network.protocol.ResponseListener;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class LikeNumLoader {

    private List<FanxingRoomItem> items;
	/**
	 * Returns null when liveInfos is null or empty; otherwise it returns a LikeCountResult, which
	 * keeps its default values if the request or parsing fails, because exceptions here are only
	 * logged.
	 */
	public LikeCountResult fetchLikeNums(final String code, List<FanxingRoomItem> liveInfos) {
	    if (liveInfos != null && liveInfos.size() > 0) {
	        this.items = liveInfos;
	        final LikeCountResult result = new LikeCountResult();
	        StringBuilder sb = new StringBuilder(20);
	        // Null items are skipped; for ids 11 and 12 the builder holds "11,12," until the
	        // trailing comma is removed, giving "11,12".
	        for (FanxingRoomItem item : liveInfos) {
	            if (item != null) {
	                sb.append(item.getVideoId());
	                sb.append(",");
	            }
	        }
	        // Covers the case where every item was null, leaving an empty objects value instead of
	        // calling deleteCharAt(-1).
	        if (sb.length() > 0) {
	            sb.deleteCharAt(sb.length()-1);
	        }
	        LikeNumRequest request = new LikeNumRequest(code,sb.toString());
	        LikeNumCallback callback = new LikeNumCallback();
	        try {
	            NetworkManager.getInstance().request(request, (ResponseHandler) callback);
	            // Runs after request returns and reads whatever body the callback stored; if
	            // nothing was stored, result stays as created.
	            callback.parseResponse(result);
	        } catch (Exception e) {
	            DebugLog.logException(e);
	        }
	        return result;
	    }
		return null;
	}

	private class LikeNumRequest extends AbstractNetRequest implements RequestSpec {
	    private String code;
	    private String objects;
	    
        public LikeNumRequest(String code, String objects) {
            this.code = "";
            this.objects = "";
            this.code = code;
            this.objects = objects;
        }

        public String getUrlPath() {
            return "/commentsv2/getlikenums";
        }

        /** The host under the config key, with getUrlPath appended. */
        @Override
        public String getUrl() {
            String host = super.getUrl();
            return TextUtils.isEmpty(host) ? null : host + getUrlPath();
        }

        @Override
        public String getGetRequestParams() {
            String appid = ConfigManager.getInstance().getConfig(ConfigKeys.COMMENT_APP_ID);
            StringBuffer sBuffer = new StringBuffer();
            // Values are appended as they are, with childrenid fixed at 1 and the user id and
            // token read from UserPrefs at call time; for code c and objects 11,12 the string
            // starts code=c&childrenid=1&objects=11,12&.
            sBuffer.append("code=").append(this.code).append("&");
            sBuffer.append("childrenid=").append("1").append("&");
            sBuffer.append("objects=").append(this.objects).append("&");
            sBuffer.append("kugouid=").append(UserPrefs.getUserId()).append("&");
            sBuffer.append("appid=").append(appid).append("&");
            sBuffer.append("clienttoken=").append(UserPrefs.getToken());
            return sBuffer.toString();
        }

        @Override
        public String getRequestModuleName() {
            return "commentSupporter";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.COMMENT_LIKE_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
	    
	}

    private class LikeNumCallback extends BaseHttpCallback implements ResponseListener {

        /**
         * These three checks return true, so no response is turned away for its status code,
         * content type or headers.
         */
        @Override
        public boolean checkResponseCode(int statusCode) {
            return true;
        }

        @Override
        public boolean checkContentType(String contentType) {
            return true;
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

        @Override
        public void onContentException(int statusCode, String contentType, int commonErrorCode,
                byte[] responseBody) {
            // Stores the body as UTF-8 text for parseResponse; a null or empty body leaves
            // indicatorView unchanged, and a decoding failure is ignored.
            if (responseBody != null && responseBody.length > 0) {
                try {
                    indicatorView = new String(responseBody,"UTF-8");
                } catch (Exception e) {
                    
                }
            }
        }

        @Override
        public void getResponseData(Object result) {
            parseResponse((LikeCountResult) result);
        }

        public void parseResponse(LikeCountResult result) {
            if (!TextUtils.isEmpty(indicatorView)) {
                try {
                    JSONObject object = new JSONObject(indicatorView);
                    // status and error_code default to 0 when absent, and a status of 0 ends
                    // parsing before any entries are built, leaving fanxingUsers unset.
                    result.status = object.optInt("status");
                    result.errorCode = object.optInt("error_code");
                    if (result.status == 0) {
                        return;
                    }
                    
                    JSONObject jsonList = object.optJSONObject("list");
                    // With no list object or no stored items, fanxingUsers stays unset rather than
                    // becoming an empty list.
                    if (jsonList == null || items == null || items.size() <= 0) {
                        return;
                    }
                    result.fanxingUsers = new ArrayList<LikeCountResult.LikeEntry>();
                    
                    for (FanxingRoomItem likeInfo : items) {
                        if (likeInfo == null) {
                            continue;
                        }
                        // The item's video id as a string is the key into list, and items without
                        // a matching key are left out; for items 11 and 12 and a list holding only
                        // "11", one entry is added.
                        JSONObject jsonObject = jsonList.optJSONObject(String.valueOf(likeInfo.getVideoId()));
                        if (jsonObject != null) {
                            LikeCountResult.LikeEntry fanxingUser = new LikeCountResult.LikeEntry();
                            fanxingUser.objectId = likeInfo.getVideoId();
                            // haslike falls back to the result's own hasLike value and count to 0
                            // when the field is missing.
                            fanxingUser.hasLike = jsonObject.optBoolean("haslike",result.hasLike);
                            fanxingUser.count = jsonObject.optInt("count",0);
                            result.fanxingUsers.add(fanxingUser);
                        }
                    }
                } catch (Exception e) {
                    // A malformed body is logged and leaves result with whatever fields were set
                    // before the failure.
                    DebugLog.logException(e);
                }
            }
        }
	    
	}
}
