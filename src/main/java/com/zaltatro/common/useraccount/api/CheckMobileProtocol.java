/*
 * Sends a mobile number and verification code to the configured check-mobile URL and fills a
 * UserDetail from the JSON reply. checkMobile creates the UserDetail first and passes it to the
 * callback's constructor, so setContext writes straight into the object that checkMobile returns.
 * The request's constructor builds a form-style body with two encrypted payloads plus plain
 * fields.
 */
package com.zaltatro.common.useraccount.api;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.entity.UserDetail;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CheckMobileProtocol {
    public UserDetail checkMobile(String mobile, String code) {
        // Created before the request, so the method never returns null; after a network exception
        // the object keeps its default fields.
        UserDetail result = new UserDetail();
        CheckMobileRequest request = new CheckMobileRequest(mobile, code);
        CheckMobileResponse response = new CheckMobileResponse(result);
        try {
            NetworkManager.getInstance().execute(request, response);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        response.applyResult(result);
        return result;
    }
    
    private static final class CheckMobileResponse extends BaseHttpCallback {
        private UserDetail result;
        
        public CheckMobileResponse(UserDetail result) {
            this.result = result;
        }
        
        @Override
        public void getResponseData(Object o) {
            applyResult((UserDetail) o);
        }
        
        @Override
        public void setContext(byte[] array) {
            try {
                // The raw bytes are decoded as UTF-8. Any failure, including malformed JSON, is
                // logged, and fields not yet set keep their defaults.
                JSONObject responseObj = new JSONObject(new String(array, "UTF-8"));
                
                this.result.status = responseObj.optInt("status");
                this.result.errorCode = responseObj.optInt("error_code");
                // data is stored as text even when it is an object; optString then gives that
                // object's JSON text, and the fields below are filled too. When data is a plain
                // string, optJSONObject returns null and the detail fields stay at their defaults.
                // Example: {"status":1,"data":{"nickname":"a"}} sets status 1, nickname "a", and
                // data to the object's text.
                this.result.data = responseObj.optString("data");
                
                JSONObject dataObj = responseObj.optJSONObject("data");
                if (dataObj != null) {
                    this.result.duration = dataObj.optLong("duration");
                    this.result.mType = dataObj.optInt("m_type");
                    this.result.nickname = dataObj.optString("nickname");
                    this.result.pGrade = dataObj.optInt("p_grade");
                    this.result.pic = dataObj.optString("pic");
                    this.result.songCount = dataObj.optInt("song_count");
                    this.result.songlistCount = dataObj.optInt("songlist_count");
                    this.result.userId = dataObj.optString("userid");
                    this.result.vipType = dataObj.optInt("vip_type");
                    this.result.yType = dataObj.optInt("y_type");
                    this.result.vipStatus = dataObj.optInt("vip_statu");
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        
        public void applyResult(UserDetail result) {}
    }
    
    private static final class CheckMobileRequest extends BaseUpdateRequest {
        public CheckMobileRequest(String mobile, String code) {
            // Both payloads use the inherited clientTime, so p and p_code carry the same time
            // value.
            HashMap map = new HashMap();
            map.put("clienttime", "" + clientTime);
            map.put("token", UserPrefs.getLoginAccountName());
            // p holds the JSON of clienttime and the account token. p_code holds the JSON of
            // clienttime, mobile and code. Both are encrypted with PARAM_SIGN_KEY.
            String value = ParamEncryptor.encrypt(UserAccountUtils.mapToJson(map),
                    ConfigManager.getInstance().
                    getValue(ConfigKeys.PARAM_SIGN_KEY));
            params.put("p", value);

            map = new HashMap();
            map.put("clienttime", "" + clientTime);
            map.put("mobile", mobile);
            map.put("code", code);
            value = ParamEncryptor.encrypt(UserAccountUtils.mapToJson(map),
                    ConfigManager.getInstance().
                    getValue(ConfigKeys.PARAM_SIGN_KEY));
            params.put("p_code", value);
            
            // The mobile is also sent in plain form next to its encrypted copy, along with the
            // user id and a fixed type of 2.
            params.put("mobile", mobile);
            params.put("userid", UserPrefs.getValidUserId());
            params.put("type", 2);
        }
    
        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity result = null;
            // params are serialised with mapToQueryString into a form-style body. An encoding
            // failure is logged and the entity is null.
            String json = UserAccountUtils.mapToQueryString(params);
            try {
                result = new StringEntity(json);
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
            return result;
        }
    
        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(ConfigKeys.CHECK_MOBILE_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "check_mobile";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }
}
