/*
 * Fetches a Weibo user's profile fields with a GET request built from a source key, an access
 * token and a uid, and copies the JSON reply into a WeiboUser. fetchWeiboUser fills the query
 * parameters, replaces userResult with a new WeiboUser and executes the request. It then has the
 * callback parse the reply text it holds into that object.
 */
package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.RequestSpec;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class WeiboUserProtocol {
    /**
     * Replaced with a fresh instance at the start of every fetch, so a fetch never returns values
     * from an earlier call.
     */
    private WeiboUser userResult = new WeiboUser();
    
    /**
     * Errors are logged and swallowed. On failure the returned object keeps its defaults (userId
     * 0, null strings).
     */
    public WeiboUser fetchWeiboUser (String token, String uid) {
        Hashtable<String, String> params = new Hashtable<String, String>(4);
        params.put("source", "YOUR_WEIBO_APP_KEY");
        // Hashtable rejects null values, so a null token or uid throws NullPointerException here,
        // outside the try block.
        params.put("access_token", token);
        params.put("uid", uid);
        WeiboUserRequest request = new WeiboUserRequest(params);
        ResponseHandler response = new WeiboUserResponse();
        userResult = new WeiboUser();
        
        try {
            NetworkManager.getInstance().execute(request, response);
            // Parsing runs only if execute returns normally; otherwise userResult is returned with
            // its defaults.
            response.getResponseData(userResult);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        
        return userResult;
    }
    
    public class WeiboUser {
        public long   userId;
        public String screenName;
        public String name;
        public String profileImageUrl;
        public String avatarLarge;
        public String gender;
        public String description;
    }
    
    class WeiboUserResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object ret) {
            WeiboUser user = (WeiboUser) ret;
            parseWeiboUser(user);
        }
        
        public void parseWeiboUser(WeiboUser result) {
            if (result != null && !TextUtils.isEmpty(indicatorView)) {
                try {
                    JSONObject responseObj = new JSONObject(indicatorView);
                    // Each getter throws on a missing key, so fields are filled in order up to the
                    // first missing one. For example, a reply without "gender" sets the id, both
                    // names and both image URLs, but leaves gender and description null. The
                    // exception is logged.
                    result.userId = responseObj.getLong("id");
                    result.screenName = responseObj.getString("screen_name");
                    result.name = responseObj.getString("name");
                    result.profileImageUrl = responseObj.getString("profile_image_url");
                    result.avatarLarge = responseObj.getString("avatar_large");
                    result.gender = responseObj.getString("gender");
                    result.description = responseObj.getString("description");
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        }
    }
    
    class WeiboUserRequest extends AbstractNetRequest implements RequestSpec {
        private Hashtable<String, String> params;
        
        public WeiboUserRequest(Hashtable<String, String> params) {
            this.params = params;
        }

        /**
         * This GET has no body and no extra headers; the parameters travel only in the query
         * string from getGetRequestParams.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://api.weibo.com/2/users/show.json";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            // Builds "?key=value&..." from the params and drops the trailing "&"; an empty table
            // yields "". Hashtable iteration order is unspecified, so the order of the three pairs
            // can vary between runs. Values are appended as they are.
            if (params.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("?");
                for (String key : params.keySet()) {
                    sb.append(key).append("=").append(params.get(key)).append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
            return "";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }
}
