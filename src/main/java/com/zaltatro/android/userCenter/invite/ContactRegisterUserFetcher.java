/*
 * Fetches the users registered in the app among the current user's contacts.
 * getContactRegisterUsers builds a POST request that carries the device uuid, sends it through
 * NetworkManager, and then has the response handler parse the decoded JSON into a
 * ContactRegisterUserResult. Each element of data becomes a ContactRegisterUserEntity tagged with
 * the owner user id. An exception yields null, while a response with status 0 or no data yields a
 * result whose user list is empty.
 */
package com.zaltatro.android.userCenter.invite;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户通讯录中已注册的用户信息
 */
public class ContactRegisterUserFetcher {
    /**
     * Adds uuid to the base parameters. The URL is read from ConfigManager, with a built-in
     * fallback used when the config value is empty.
     */
    private class ContactRegisterUserRequest extends BaseCloudRequest {
        @Override
        protected void buildParams() {
            super.buildParams();
            params.put("uuid", PreferenceManager2.getInstance().getUuid());
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getConfig(AppConstants.CONTACT_REGISTER_USER_URL);
            return TextUtils.isEmpty(url) ? "https://acsing.service.zaltatro.com/sing7/json/v2/user/list_user_by_mid"
                    : url;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "ContactRegisterUser";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    /**
     * The request and the parse run one after the other on the caller's thread. The method returns
     * null only when an exception escapes; otherwise it returns the result, even when status is 0.
     */
    public ContactRegisterUserResult getContactRegisterUsers(
            final long userId) {
        try {
            ContactRegisterUserResult result = new ContactRegisterUserResult();
            ContactRegisterUserRequest request = new ContactRegisterUserRequest();
            ResponseHandler protocol = new ContactRegisterUserProtocol(
                    request.getCryptKey(), request.getCryptIv(), userId);
            NetworkManager.getInstance().sendRequest(request, protocol);
            protocol.getResponseData(result);
            return result;

        } catch (Exception e) {
            DebugLog.error(e);
        }
        return null;
    }

    private class ContactRegisterUserProtocol extends BaseResponseHandler {
        private String responseString;
        private long ownerUserId;

        public ContactRegisterUserProtocol(String moduleName,
                                           String requestType, long userId) {
            super(moduleName, requestType);
            ownerUserId = userId;
        }

        /**
         * Stores the decoded body. A decode failure is logged and leaves responseString null,
         * which parseResponse treats as an empty response.
         */
        @Override
        public void setContext(byte[] context) {
            super.setContext(context);
            try {
                responseString = decode(context);
                if (DebugLog.isEnabled()) {
                    DebugLog.info("GetContactRegisterUserProtocol",
                            "responseStr:" + responseString);
                }

            } catch (Exception e) {
                DebugLog.error(e);
            }
        }

        /**
         * Status 0 returns with users left empty; any other status goes on to read data. A
         * malformed element throws and stops the loop, keeping the users already added: if the
         * third element is not an object, the first two remain.
         */
        public void parseResponse(ContactRegisterUserResult result) {
            if (!StringUtils.isEmpty(responseString)) {
                DebugLog.info(ConfigManager.getInstance().getConfig(AppConstants.CONTACT_REGISTER_USER_URL) + " response:  ", responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    result.status = object.optInt("status");
                    result.errorCode = object.optInt("error_code");
                    if (result.status == 0) {
                        return;
                    }

                    JSONArray jsonArray = object.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            ContactRegisterUserEntity user = new ContactRegisterUserEntity();
                            // ownerUserId is the id passed to getContactRegisterUsers, so each row
                            // is tied to that account.
                            user.setUserId(ownerUserId);
                            user.setContactId(jo.optString("id"));
                            user.setContactName(jo.optString("addr_name"));
                            user.setKgId(jo.optLong("userid"));
                            user.setKgNickName(jo.optString("nick_name"));
                            user.setKgAvatar(jo.optString("pic"));
                            result.addUser(user);
                        }
                    }

                } catch (Exception e) {
                    DebugLog.error(e);
                }
            } else {
                DebugLog.info(ConfigManager.getInstance().getConfig(AppConstants.CONTACT_REGISTER_USER_URL) + " response:  ", "empty");
            }
        }

        /**
         * Expects a ContactRegisterUserResult. Any other type throws ClassCastException, which
         * getContactRegisterUsers catches and turns into null.
         */
        @Override
        public void getResponseData(Object o) {
            ContactRegisterUserResult result = (ContactRegisterUserResult) o;
            parseResponse(result);
        }
    }


    /**
     * isSuccess is true only for status 1. users starts as an empty list and is filled by addUser.
     */
    public class ContactRegisterUserResult {
        public int status; // 请求状态标志位。 1：成功；0：错误
        public int errorCode;
        public List<ContactRegisterUserEntity> users = new ArrayList<>();

        public boolean isSuccess() {
            return status == 1;
        }

        public void addUser(ContactRegisterUserEntity user) {
            users.add(user);
        }
    }


}
