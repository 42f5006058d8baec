/*
 * Asks the configured user-status URL for the current user's status under a given partner id and
 * parses the reply into a StatusResult. queryStatus stores the partner id in an instance field,
 * and the request body reads that field when it is built, so the id must be set before the request
 * runs. requestStatus executes the request, then passes a fresh StatusResult to the callback,
 * which parses the reply text it holds.
 */
package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.entity.StatusResult;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserStatusProtocol {
    /**
     * Written by queryStatus and read by StatusRequest when it builds the body.
     */
    int partnerId;
    public StatusResult queryStatus(int partnerId) {
        this.partnerId = partnerId;
        return requestStatus();
    }
    
    /**
     * Returns null if execute throws, because the result is created only afterwards. Exceptions
     * here are logged.
     */
    private StatusResult requestStatus() {
        StatusResult result = null;
        try {
            StatusRequest request = new StatusRequest();
            ResponseHandler response = new StatusResponse();
            
            NetworkManager.getInstance().execute(request, response);
            result = new StatusResult();
            response.getResponseData(result);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return result;
        
    }
    
    class StatusResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object o) {
            parseStatus((StatusResult) o);
        }
        
        public void parseStatus(StatusResult result) {
            // Nothing is parsed for a null result or empty reply text, so the result keeps its
            // defaults.
            if (result != null && !TextUtils.isEmpty(indicatorView)) {
                try {
                    JSONObject responseObj = new JSONObject(indicatorView);
                    // getInt throws when status is missing; the exception is logged and the result
                    // keeps its defaults. Only a status other than 1 reads error_code and data,
                    // and a missing error_code throws before data is set. Example:
                    // {"status":0,"error_code":5,"data":"x"} sets status 0, error code 5 and data
                    // "x"; {"status":1} sets only the status.
                    int status = responseObj.getInt("status");
                    result.setStatus(status);
                    if (status != 1) {
                        result.setErrorCode(responseObj.getInt("error_code"));
                        result.setData(responseObj.optString("data"));
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        }
    }
    
    class StatusRequest extends BaseUpdateRequest 
    {
        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity result = null;
            try {
                // As in the bind-status body, this adds the user id, then p: the JSON of
                // clienttime and token, encrypted with PARAM_SIGN_KEY. This body also adds
                // partnerid from the outer field, the dfid, and a fixed plat of 1.
                params.put("userid", UserPrefs.getValidUserId());               

                HashMap map = new HashMap();
                map.put("clienttime", clientTime);
                map.put("token", UserPrefs.getLoginAccountName());
                String value = ParamEncryptor.encrypt(UserAccountUtils.mapToJson(map), 
                                                      ConfigManager.getInstance().
                                                          getValue(ConfigKeys.PARAM_SIGN_KEY));
                params.put("p", value);
                params.put("partnerid", partnerId);
                params.put("dfid", PreferenceManager2.getInstance().getDfid());
                params.put("plat", 1);
                String json = UserAccountUtils.mapToJson(params);

                {
                    // Encoded as UTF-8. Any exception above is logged and null is returned.
                    result = new StringEntity(json, "utf-8");
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
            return result;
        }    

        @Override
        public String getUrl() {
            // The config key comes from getConfigKey, which a subclass can override to point this
            // same request at another configured URL.
            String url = ConfigManager.getInstance().getValue(getConfigKey());
            return url;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
        
        public ConfigKey getConfigKey() {
            return ConfigKeys.USER_STATUS_URL;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }
}
