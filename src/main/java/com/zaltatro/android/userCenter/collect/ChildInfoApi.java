/*
 * Fetches one page of child info for a given user id and parses it into a UserCenterChildInfo.
 * fetchChildInfo builds a parameter table from the base parameters and the login data, signs it,
 * and runs a GET ChildInfoRequest through NetworkManager with a ChildInfoListener. It then calls
 * deliverResult on that listener, which parses the listener's responseString through
 * parseChildResponse and parseChildBean. Network and parse failures are logged, and the caller
 * still receives a UserCenterChildInfo, left at its defaults when nothing was parsed.
 */
package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.main.entity.ChildBean;
import com.zaltatro.android.userCenter.UserCenterChildInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.RequestStateListener;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChildInfoApi {
    /**
     * Returns a non-null result on every path, because the object is created before the network
     * call and returned whether or not that call throws.
     */
    public static UserCenterChildInfo fetchChildInfo(long kugouId) {
        UserInfo2 userInfo2 = UserPrefs.getLoginUserInfo();
        long appId;

        try {
            // If APP_ID is missing or not a number, Long.valueOf throws and the fixed default
            // below is used instead.
            appId = Long.valueOf(ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID));
        } catch (Exception ex) {
            if (DebugLog.isDebug) {
                DebugLog.w("AbsUserInfoRequestPackage", "get appid error");
            }
            // 默认 appid
            appId = 1005L;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.putAll(KuqunUtils.getBaseParams());
        params.put("userid", kugouId);
        params.put("appid", appId);
        // Requires a logged-in user: the member id (the user id) and token come from the login
        // info, outside any try block.
        params.put("memberid", userInfo2.userId);
        params.put("token", userInfo2.token);
        // Only one entry is requested, and parseChildResponse reads just the first element of the
        // info array.
        params.put("pagesize", 1);
        // The table is signed with the current time in milliseconds, and only the signed table is
        // handed to the request.
        Hashtable<String, Object> signedParams = SecureSignShareUtils.sign(params, null, "SIGN_SECRET_PLACEHOLDER",
                System.currentTimeMillis());

        ChildInfoRequest requester = new ChildInfoRequest();
        requester.setParams(signedParams);
        ChildInfoListener listener = new ChildInfoListener();
        NetworkManager manager = NetworkManager.getInstance();
        UserCenterChildInfo result = new UserCenterChildInfo();
        try {
            manager.execute(requester, (ResponseHandler) listener);
            // deliverResult must come after execute because it parses the listener's
            // responseString. If execute throws, this line is skipped and result keeps its
            // defaults.
            listener.deliverResult(result);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Leaves result untouched when status is not 1 or the text is not valid JSON, and logs the
     * exception in that case. On success, sortOrder is set to the size of data.info and childBean
     * to its first element, so an info array of 3 items gives sortOrder 3 with only item 0 parsed.
     * title then holds the whole raw response and index is set to 1, even when data or info is
     * absent.
     */
    public static void parseChildResponse(UserCenterChildInfo result, String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            // getInt throws if status is absent, which ends parsing through the catch below.
            if (json.getInt("status") != 1) { // 请求失败
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray array = data.optJSONArray("info");
                if (array != null && array.length() > 0) {
                    result.setSortOrder(array.length());
                    result.setChildBean(parseChildBean(array.optJSONObject(0)));
                }
            }
            result.title = responseString;
            result.setIndex(1);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
    }

    /**
     * Missing keys fall back to the optInt and optString defaults of 0 and an empty string. The
     * exception is live_mode, which defaults to -1 so that an absent mode differs from mode 0.
     * Labels keep only non-empty name values, in array order.
     */
    public static ChildBean parseChildBean(JSONObject object) {
        ChildBean childBean = new ChildBean();
        childBean.status = object.optInt("status");
        childBean.memberStatus = object.optInt("member_status");
        childBean.verifyStatus = object.optInt("verify_status");
        childBean.djOnline = object.optInt("dj_online");
        childBean.liveStatus = object.optInt("live_status");
        childBean.liveMode = object.optInt("live_mode", -1);
        childBean.vGroup = object.optInt("v_group");
        childBean.playStatus = object.optInt("play_status");
        childBean.groupId = object.optInt("groupid");
        childBean.name = object.optString("name");
        childBean.introVoice = object.optString("intro_voice");
        childBean.song = object.optString("song");
        childBean.onlineCount = object.optInt("online_count");
        childBean.allCount = object.optInt("all_count");
        childBean.setImage(object.optString("img"));
        childBean.capacity = object.optInt("capacity");
        childBean.cyclePlay = object.optLong("cycle_play");

        JSONArray array = object.optJSONArray("label");
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                String s = array.optJSONObject(i).optString("name");
                if (!TextUtils.isEmpty(s)) {
                    childBean.labels.add(s);
                }
            }
        }
        return childBean;
    }

    /**
     * Turns the response text into a UserCenterChildInfo on request, and its request-state
     * callbacks do nothing.
     */
    public static class ChildInfoListener extends BaseHttpCallback implements RequestStateListener {
        @Override
        public void getResponseData(Object obj) {
            deliverResult((UserCenterChildInfo) obj);
        }

        /**
         * Does nothing when responseString is null or empty, so the result keeps its defaults.
         */
        public void deliverResult(UserCenterChildInfo result) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            parseChildResponse(result, responseString);
        }

        @Override
        public void onReadEnd() {
        }

        @Override
        public void onReadStart() {
        }

        @Override
        public void onRequest() {
        }

        @Override
        public void onResponse(int statusCode) {
        }

        @Override
        public void onStop() {
        }
    }

    /**
     * A GET request with no body, whose address comes from CHILD_INFO_CONFIG.
     */
    public static class ChildInfoRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.CHILD_INFO_CONFIG;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "MyKuQunFragment";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }
}
