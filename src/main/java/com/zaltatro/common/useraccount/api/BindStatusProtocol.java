/*
 * Queries whether the current user is bound. It posts the user id and an encrypted token payload
 * to the configured bind-status URL and parses the JSON reply into a BindStatus. fetchBindStatus
 * runs the request through NetworkManager, then has the callback parse the reply text it holds
 * into a fresh BindStatus. Any exception is logged and yields null.
 */
package com.zaltatro.common.useraccount.api;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.entity.BindStatus;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BindStatusProtocol {
    public BindStatus fetchBindStatus() {
        BindStatus result = null;
        
        BindStatusRequest request = new BindStatusRequest();
        BindStatusResponse response = new BindStatusResponse();
        
        try {
            NetworkManager.getInstance().execute(request, response);
            // Created only after execute returns, so a throwing request leaves result null. A
            // reply that fails to parse still returns this object with its defaults.
            BindStatus status = new BindStatus();
            response.parseBindStatus(status);
            result = status;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        
        return result;
    }
    
    class BindStatusResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object o) {
            parseBindStatus((BindStatus) o);
        }
        
        public void parseBindStatus(BindStatus status) {
            try {
                // indicatorView holds the callback's reply text. A JSONException here is logged
                // and leaves the status at its defaults.
                JSONObject responseObj = new JSONObject(indicatorView);
                int statusCode = responseObj.optInt("status");
                status.setStatus(statusCode);
                // A status of 0 records the error code; a missing status key also lands here,
                // because optInt defaults to 0. Any other status sets bound to true only when data
                // is exactly 1. Example: {"status":1,"data":1} gives bound true, and
                // {"status":1,"data":2} gives false.
                if (statusCode == 0) {
                    status.setErrorCode(responseObj.optInt("error_code"));
                } else {
                    status.setBound(responseObj.optInt("data") == 1);
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
    }
    
    class BindStatusRequest extends BaseUpdateRequest 
    {
        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity result = null;
            try {
                // Runs on every call to getPostRequestEntity, overwriting the same keys in the
                // inherited params map.
                params.put("userid", UserPrefs.getValidUserId());               

                HashMap map = new HashMap();
                map.put("clienttime", clientTime);
                map.put("token", UserPrefs.getLoginAccountName());
                // The "p" field is the JSON of clienttime and the login account token, encrypted
                // with the configured PARAM_SIGN_KEY.
                String value = ParamEncryptor.encrypt(UserAccountUtils.mapToJson(map), ConfigManager.getInstance().
                                                                  getValue(ConfigKeys.PARAM_SIGN_KEY));
                params.put("p", value);

                String json = UserAccountUtils.mapToJson(params);

                {
                    result = new StringEntity(json);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
            return result;
        }    

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(ConfigKeys.BIND_STATUS_URL);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }
}
