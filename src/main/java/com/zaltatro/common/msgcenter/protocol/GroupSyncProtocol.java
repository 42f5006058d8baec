/*
 * Sends one signed POST that reports a group id and member id to the URL under groupSyncUrl, then
 * reads the reply's status fields into a GroupSyncResult. syncGroup builds a parameter table,
 * signs it with SecureSignShareUtils and a seconds timestamp, and wraps it in a GroupSyncRequest.
 * It passes that request with a GroupSyncHandler to NetworkManager, then asks the same handler to
 * fill a new result once request returns.
 */
package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSyncProtocol {
    
    /**
     * Holds the reply's status, errcode and error; when nothing is parsed they stay 0, 0 and null,
     * so isSuccess returns false.
     */
    public static class GroupSyncResult {
        
        int status;
        int errorCode;
        String error;
        
        public boolean isSuccess() {
            // Success means a status of exactly 1.
            return status == 1;
        }
        
        public boolean isDuplicate() {
            // True only for a failed reply whose errcode is 3003; a reply with status 1 never
            // counts here, even if it carries 3003.
            return !isSuccess() && errorCode == 3003;
        }

        
    };
    
    
    public GroupSyncProtocol() {
        
    }

    /**
     * 同步群对象建立的结果
     */

    public GroupSyncResult syncGroup(int groupId, long memberId) {
        // The log text is built only when debug logging is on.
        if (DebugLog.isDebug) {
            String info = "Group sync " + groupId + ", " + memberId;
            DebugLog.d("BLUE", info);
        }
        // Hashtable.put throws NullPointerException on a null value, so platform and version must
        // be non-null.
        final Hashtable<String, Object> params = new Hashtable<String, Object>();
        // 平台
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        // 版本号
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        // 群ID
        params.put("groupid", groupId);
        // 用户ID
        params.put("memberid", memberId);

        // 进行签名加密
        final Hashtable<String, Object> secureParams = SecureSignShareUtils
                .sign(params, "YOUR_SIGN_KEY", System.currentTimeMillis() / 1000);
        // The request posts the signed table returned by sign, not the raw one; the timestamp
        // passed in is whole seconds since the epoch.
        GroupSyncRequest request = new GroupSyncRequest(secureParams);
        GroupSyncHandler handler = new GroupSyncHandler();
        // Stays null if request or the result setup throws, so callers must handle a null return
        // as well as a failed status.
        GroupSyncResult result = null;
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) handler);
            result = new GroupSyncResult();
            handler.parseResponse(result);
        } catch (Exception ex) {
            DebugLog.e(ex);
        }
        return result;
    }

    /**
     * Describes the POST: its URL comes from the groupSyncUrl config key and its body from
     * SecureSignShareUtils.buildEntity over the signed parameters.
     */
    private static class GroupSyncRequest extends AbstractNetRequest {
        private Hashtable<String, Object> params;

        public GroupSyncRequest(Hashtable<String, Object> params) {
            this.params = params;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.groupSyncUrl;
        }

        @Override
        public String getRequestModuleName() {
            return "GroupSync";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return SecureSignShareUtils.buildEntity(params);
        }
    }

    private static class GroupSyncHandler  extends BaseHttpCallback {

        @Override
        public void getResponseData(Object obj) {
            // Casts to GroupSyncResult; any other object type throws ClassCastException.
            GroupSyncResult receiver = (GroupSyncResult) obj;
            parseResponse(receiver);
        }

        /**
         * getInt and getString throw when status, errcode or error is missing or of the wrong
         * type; the exception is logged and fields read before it keep their values. For example,
         * a reply with status and errcode but no error keeps both numbers and leaves error null.
         */
        public void parseResponse(GroupSyncResult result) {
            // With no text in indicatorView the result keeps its defaults and reads as not
            // successful.
            if (indicatorView == null) {
                return;
            }

            try {
                JSONObject json = new JSONObject(indicatorView);
                result.status = json.getInt("status");
                result.errorCode = json.getInt("errcode");
                result.error = json.getString("error");

            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }

    }
}
