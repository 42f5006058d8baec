/*
 * Sends a friend application for one target user as a signed form-encoded POST and returns the
 * parsed answer synchronously. applyFriend builds an ApplyFriendRequest and passes it, with an
 * ApplyFriendResponseHandler, to NetworkManager. It then has the handler copy the reply's status,
 * data and error_code into a fresh ApplyFriendResponse. The request assembles its body only when
 * getPostRequestEntity is called, so its mid, params and clientTime fields are filled by that
 * call. An exception while sending or parsing leaves status at 0, which isSuccess reports as
 * failure.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFriendProtocol {
    /**
     * Plain holder filled by ApplyFriendResponseHandler.parseResponse; data keeps the reply's
     * "data" field as JSON text, and getRelation parses it again on each call.
     */
    public static class ApplyFriendResponse {
        public int status;
        public String data;
        public int errorCode;

        /**
         * Only a status of exactly 1 counts as success, so the default 0 left by a failed or
         * unparsed call reads as failure.
         */
        public boolean isSuccess() {
            return status == 1;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /** The two users' relation that the answer's data gives (its "relation"); 0 without one. */
        public int getRelation() {
            if (TextUtils.isEmpty(data)) {
                return 0;
            }
            // Data that is not JSON object text falls back to 0 instead of throwing; for example,
            // data "[]" gives 0.
            try {
                return new JSONObject(data).optInt("relation");
            } catch (JSONException e) {
                return 0;
            }
        }

    }

    /**
     * Blocks the calling thread for the whole round trip. getResponseData runs only after execute
     * returns, so the handler parses whatever reply text execute left in it.
     */
    public ApplyFriendResponse applyFriend(long id, int source, String msg, String groupName) {
        ApplyFriendResponse response = new ApplyFriendResponse();
        ApplyFriendRequest request = new ApplyFriendRequest(id, source, msg, groupName);
        ResponseHandler responseHandler = new ApplyFriendResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, responseHandler);
            responseHandler.getResponseData(response);
        } catch (Exception e) {
            DebugLog.logError(e);
            // Resets status to 0 so that a failure after partial parsing still reads as
            // unsuccessful through isSuccess.
            response.status=0;
        }
        return response;

    }

    /**
     * Carries the applicant's choices. Login data, device id and signing key are read from global
     * state only when the body is built.
     */
    public static class ApplyFriendRequest extends AbstractNetRequest {

        private long targetUserId;
        private int source;
        private String msg;
        private String groupName;
        private String mid;
        private HashMap<String, Object> params;
        private int clientTime;

        public ApplyFriendRequest(long id, int source, String msg, String groupName) {
            this.targetUserId = id;
            this.source = source;
            this.msg = msg;
            this.groupName = groupName;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The map is rebuilt on every call, so calling getPostRequestEntity twice can produce
            // two bodies with different clienttime and key values.
            params = new HashMap<String, Object>();
            int clientver;
            try {
                long appId = DisplayUtils.getAppId();
                String appKey = ConfigManager.getInstance().getString(ConfigKeys.appKey);
                clientver = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());
                mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                UserInfo2 userInfo2 = UserPrefs.getLoginUserInfo();

                // Seconds since the epoch, narrowed to int. The same value feeds the plain
                // clienttime, the key computation and the encrypted p block, so all three agree.
                clientTime = (int) (System.currentTimeMillis() / 1000L);
                params.put("appid", appId);
                params.put("clientver", clientver);
                params.put("mid", mid);
                params.put("clienttime", clientTime);
                params.put("key", UserAccountUtils.generateKey(appId, appKey, clientver, clientTime + ""));
                params.put("uuid", PreferenceManager2.getInstance().getUuid());
                params.put("userid", userInfo2.userId);

                // Token, target user id and the same clienttime travel only inside p. They are
                // joined as a query string and encrypted with the configured sign key rather than
                // sent as plain parameters.
                HashMap<String, Object> secretParams = new HashMap<String, Object>();
                secretParams.put("clienttime", clientTime);
                secretParams.put("token", userInfo2.token);
                secretParams.put("t_userid", targetUserId);
                String p = UserAccountUtils.toQueryString(secretParams);
                String pWithSign = ParamEncryptor.encrypt(p, ConfigManager.getInstance().getString(ConfigKeys.signKey));
                params.put("p", pWithSign);

                params.put("source", source);
                params.put("msg", msg);
                params.put("groupname", groupName);
                // The whole map, p included, becomes one query string, encoded as UTF-8, which
                // forms the POST body.
                String paramString = UserAccountUtils.toQueryString(params);
                return new StringEntity(paramString, "utf-8");
            } catch (Exception e) {
                DebugLog.logError(e);
            }

            return null;
        }


        @Override
        public String getRequestModuleName() {
            return "ApplyFriendProtocol";
        }

        @Override
        public ConfigKey getConfigKey() {
            // The endpoint address comes from configuration under this key, not from the request
            // itself.
            return ConfigKeys.applyFriend;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        /**
         * Every parameter goes in the POST body, so the query part is empty.
         */
        @Override
        public String getGetRequestParams() {
            return "";
        }

    }

    /**
     * Reads the JSON text held in the inherited responseString and copies its fields into an
     * ApplyFriendResponse.
     */
    public static class ApplyFriendResponseHandler extends BaseHttpCallback {
        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        @Override
        public void getResponseData(Object obj) {
            ApplyFriendResponse response = (ApplyFriendResponse) obj;
            parseResponse(response);
        }

        public void parseResponse(ApplyFriendResponse response) {
            // Empty reply text or a null target leaves the response untouched, so its status stays
            // 0.
            if (TextUtils.isEmpty(responseString) || response == null) {
                return;
            }

            JSONObject root;
            try {
                root = new JSONObject(responseString);
                // The opt getters tolerate missing fields; for example, a reply of {"status":1}
                // yields status 1, data "" and errorCode 0.
                response.status = root.optInt("status");
                response.data = root.optString("data");
                response.errorCode = root.optInt("error_code");
            } catch (JSONException e) {
                DebugLog.logError(e);
            }

        }

    }
}
