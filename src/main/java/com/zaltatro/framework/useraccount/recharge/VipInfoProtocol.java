/*
 * Fetches the current user's VIP month count and fee with one GET call and turns the reply into a
 * VipInfo. queryVipInfo builds a VipInfoRequest, hands it with a VipInfoResponse to
 * NetworkManager, then reads the raw body back from the handler through getData and parses it
 * itself. The request encrypts a small JSON of user id, millisecond time and an MD5 key, and sends
 * it as the code parameter along with the device mid.
 */
package com.zaltatro.framework.useraccount.recharge;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.player.KGKey;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 获取用户的VIP信息
 */
public class VipInfoProtocol {
  
    public VipInfo queryVipInfo() {
        VipInfoRequest request = new VipInfoRequest();
        VipInfoResponse responseHandler = new VipInfoResponse();
        NetworkManager networkManger = NetworkManager.getInstance();
        try {
            // A request exception is only logged; the method still reads whatever the handler
            // holds, and an empty body then yields null.
            networkManger.request(request, responseHandler);
        } catch (Exception e) {
            DebugLog.error(e);
        }
       
        String data = responseHandler.getData();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // status stays 0 unless errno is 0, so callers can detect success by status == 1. A reply
        // that fails to parse is swallowed, and this object comes back with status 0 and no error
        // message.
        VipInfo rest = new VipInfo();
        try {
            JSONObject rootObject = new JSONObject(data);
            int errno = rootObject.getInt("errno");
            if (errno == 0) {
                rest.month = rootObject.getInt("month");
                rest.fee = (float)rootObject.getDouble("fee");
                rest.status = 1;
            } else {
                // The error message is just the errno as text; for example, errno 3 gives "3".
                rest.errorMessage = String.valueOf(errno);
            }
        } catch (Exception e) {
        }
        return rest;
    }
    
    class VipInfoRequest extends AbstractNetRequest {
        
        
        @Override
        public String getRequestType() {
            return "GET";
        }
        
        @Override
        public String getGetRequestParams() {
            // Millisecond time, unlike the order requests, which send seconds. The same string
            // feeds both the time field and the key subject, so both must come from this one clock
            // read.
            String timestamp = String.valueOf(System.currentTimeMillis());
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append("{\"kugouid\":" + "\"" + UserPrefs.getValidUserId() + "\",");
            urlBuffer.append("\"time\":" + "\"" + timestamp + "\",");
            Md5Utils md5Utils = new Md5Utils();
            // The key is the MD5 of the user id followed by the timestamp; for example, id 42 and
            // time t hash "42" + t. The key entry closes the JSON object, so every field appended
            // before it ends with a comma.
            String keySubject = UserPrefs.getValidUserId() + timestamp;
            String key = md5Utils.encode(keySubject, "UTF-8");
            String key1 = "\"key\":" + "\"" + key + "\"}";
            urlBuffer.append(key1);
            String code = urlBuffer.toString();
            code = KGKey.encryptPAY(code);
            StringBuffer sBuffer = new StringBuffer();
            String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
            sBuffer.append("&code=").append(code);
            sBuffer.append("&mid=").append(mid);
            return sBuffer.toString();
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
        
        @Override
        public String getRequestModuleName() {
            return null;
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.VIP_INFO_CONFIG;
        }
    }
    public  static class VipInfoResponse extends BaseHttpCallback{
        
        public void parseResponse(final String responseBody) {
            if (responseBody != null && !TextUtils.isEmpty(indicatorView)) {
                String data = indicatorView;
            }
        }
        
        /**
         * Returns the handler's inherited body text unchanged; queryVipInfo parses it as JSON with
         * an errno field.
         */
        public String getData() {
            return indicatorView;
        }
        
        @Override
        public void getResponseData(Object out) {
            parseResponse((String)out);
            
        }

    
    }
    /**
     * Result holder filled by queryVipInfo; fee and month are set only when errno is 0.
     */
    public class VipInfo{
        public int status;
        public String errorMessage;
        public float fee;
        public int month;
    }
}
