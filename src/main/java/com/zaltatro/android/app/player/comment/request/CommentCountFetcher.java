/*
 * Fetches how many comments a user has in one module with a blocking request.
 * fetchUserCommentCount builds a CommentCountRequest from the module code and user id, hands it
 * with a fresh CommentCountParser to NetworkManager, then reads the count from the text the parser
 * captured. The parser's responseText is the state shared between setContext, which stores the
 * body, and parseCount, which must run after the request has returned.
 */
package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户评论数
 */
public class CommentCountFetcher {

    /**
     * 获取指定模块用户的评论数
     */
    public Integer fetchUserCommentCount(String moduleCode, long targetUser) throws Exception {
        CommentCountRequest req = new CommentCountRequest(moduleCode, targetUser);
        CommentCountParser parser = new CommentCountParser();
        NetworkManager.getInstance().request(req, parser);
        // Callers must accept a null Integer: parseCount gives null whenever the reply cannot be
        // parsed or does not report success.
        return parser.parseCount();
    }

    private class CommentCountRequest extends AbstractNetRequest {

        private long userId = 0l;

        private String moduleCode = null;
        
        public CommentCountRequest(String moduleCode, long userId) {
            this.moduleCode = moduleCode;
            this.userId = userId;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.COMMENT_SERVICE_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "GetUserCommentCountProtocol";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            StringBuffer sb = new StringBuffer();
            sb.append("r=commentsv2/getUserNum");
            // A null or empty module code leaves the code parameter out entirely rather than
            // sending it empty.
            if (!TextUtils.isEmpty(moduleCode))
                sb.append("&code=").append(moduleCode);
            // The protocol version is fixed at 6 for this endpoint.
            sb.append("&ver=").append("6");
            sb.append("&kugouid=").append(userId);
            // The token is appended only when the queried user is the logged-in user, so counts
            // for other users are requested without it.
            if (userId == UserPrefs.getValidUserId()) {
                sb.append("&clienttoken=").append(UserPrefs.getToken());
            }
            sb.append("&appid=").append(ConfigManager.getInstance().getConfigName(ConfigKeys.APP_ID));
            return sb.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

    }

    private class CommentCountParser implements ResponseHandler {

        /**
         * Stays null until setContext receives a non-null body, and keeps its last value after
         * that.
         */
        private String responseText = null;

        /**
         * 解析JSON文本，返回用户评论总数
         */
        public Integer parseCount() {
            try {
                JSONObject json = new JSONObject(responseText);
                // optInt yields 0 for a missing status, so a missing field counts as failure; with
                // status 1 but no count field, the result is 0.
                if (json.optInt("status") == 1) {
                    return json.optInt("count");
                }
            } catch (JSONException e) {
            }
            return null;
        }

        @Override
        public void onHeaderException(int arg0, String arg1, int arg2,
                Header[] arg3) {
        }

        @Override
        public void onContentException(int arg0, String arg1, int arg2,
                byte[] arg3) {
        }

        @Override
        public void setContext(byte[] arg0) {
            // A null body leaves responseText unchanged, so parseCount then works on whatever was
            // stored before.
            if (arg0 == null) return;
            try {
                // Java requires every platform to support UTF-8, so this catch is not reached in
                // practice.
                responseText = new String(arg0, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object arg0) {
            
        }

    }

}
