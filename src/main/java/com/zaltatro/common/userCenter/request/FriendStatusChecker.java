/*
 * Asks the user service about the relation between the logged-in user and a target user and
 * reduces the reply to one boolean. isFriend builds a FriendStatusRequest and runs it via
 * NetworkManager with a FriendStatusResponseHandler. The handler then writes into a private
 * FriendStatusResult, and only a reply status of 1 sets isFriend. A status of 0 with error code
 * 20018 instead posts a LoginRequiredEvent on the default EventBus. Errors at any step are logged
 * and yield false.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FriendStatusChecker {

    private static class FriendStatusRequest extends BaseUserInfoRequest {
        private long targetUserId = -1;

        private boolean follow;

        private FriendStatusRequest(long targetUserId, boolean follow) {
            this.targetUserId = targetUserId;
            this.follow = follow;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.FRIEND_STATUS;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jo = new JSONObject();
                // Any exception here, including one from reading the login info, makes the method
                // return null.
                UserInfo2 selfInfo = UserPrefs.getLoginUserInfo();
                long uid = selfInfo.userId;
                String token = selfInfo.token;

                jo.put("userid", uid);
                jo.put("t_userid", targetUserId);

                // Copied after userid and t_userid. The map filled by the base constructor holds
                // neither key, so those two values survive.
                Set<Map.Entry<String, Object>> set = dragIcon.entrySet();
                for (Map.Entry<String, Object> object : set) {
                    jo.put(object.getKey(), object.getValue());
                }
                // The encrypted payload repeats t_userid alongside clienttime and token.
                JSONObject jd = new JSONObject();
                jd.put("clienttime", clientTime);
                jd.put("token", token);
                jd.put("t_userid", targetUserId);

                String key = ConfigManager.getInstance().getString(ConfigKeys.USER_PARAM_KEY);
                String p = ParamEncryptor.encrypt(jd.toString(), key);
                jo.put("p", p);
                // "type" is 0 when follow is true and 1 otherwise. It is put after the map copy,
                // so it replaces any map entry of that name.
                jo.put("type", follow ? 0 : 1);
                String description = jo.toString();
                StringEntity str = new StringEntity(description);
                return str;
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.printStackTrace(e);
                }
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }

    /**
     * Starts false, so every path that never sees status 1 reports "not a friend".
     */
    private static class FriendStatusResult {
        private boolean isFriend;
    }

    private static class FriendStatusResponseHandler extends BaseHttpCallback {


        /**
         * A null body leaves the result false. Statuses other than 0 and 1 are ignored. With
         * status 0, a missing error_code makes getInt throw, which is caught and logged.
         */
        public void parseResponse(FriendStatusResult statusResult) {
            if (null != indicatorView) {
                try {
                    JSONObject jo = new JSONObject(indicatorView);
                    int status = jo.getInt("status");
                    if (status == 1) {
                        statusResult.isFriend = true;
                    } else if (status == 0) {
                        int errorCode = jo.getInt("error_code");
                        if (errorCode == 20018) {
                            EventBus.getDefault().post(
                                    new LoginRequiredEvent("self_user_center"));
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.printStackTrace(e);
                    }
                }
            }
        }

        @Override
        public void getResponseData(Object result) {
            parseResponse((FriendStatusResult) result);

        }
    }

    /**
     * Blocks until execute and parsing finish. For example, {"status":1} gives true, and
     * {"status":0,"error_code":20018} posts the login event and gives false.
     */
    public static boolean isFriend(long targetUserId, boolean follow) {
        FriendStatusResult result = new FriendStatusResult();
        FriendStatusRequest request = new FriendStatusRequest(targetUserId, follow);
        ResponseHandler handler = new FriendStatusResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return result.isFriend;
    }
}
