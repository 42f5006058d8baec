/*
 * Requests the authorization string that an upload needs. requestAuthorization fills the query
 * parameters with the bucket, both name arguments, user id, version, token and app id, picks the
 * endpoint from the numeric type, and sends a GET through the shared NetworkManager.
 * UploadAuthorizationResponse parses status, error_code and data.authorization into the result,
 * and setApmRecord replaces apmInfo with the record supplied by the network layer.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAuthorizationProtocol {

    private ApmRecord apmInfo;

    /**
     * bssType is sent under "filename" and filePath under "method"; type 2 and type 1 select the
     * two configured endpoints. A null bucket, bssType, filePath or token makes Hashtable.put
     * throw before the request. The result is never null, because parseResponse runs even after
     * the request throws.
     */
    public UploadAuthorizationResult requestAuthorization(String bucket, String bssType, String filePath,int type) {
        UploadAuthorizationResult result = new UploadAuthorizationResult();
        UploadAuthorizationRequest request = new UploadAuthorizationRequest(type);
        UploadAuthorizationResponse response = new UploadAuthorizationResponse();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("bucket", bucket);
        map.put("filename", bssType);
        map.put("method", filePath);
        map.put("userid", UserPrefs.getValidUserId());
        map.put("version", DisplayUtils.getVersion(KGCommonApplication.getContext()));
        map.put("token", UserPrefs.getLoginAccountName());
        map.put("appid", DisplayUtil.getAppId());
        request.setParams(map);        
        // A new record on each call; setApmRecord may replace it during the request.
        apmInfo=new ApmRecord();
        try {
            NetworkManager.getInstance().request(request, response);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        response.parseResponse(result);
        return result;
    }
    
    public ApmRecord getApmInfo() {
		return apmInfo;
	}

    /**
     * type is fixed at construction and only decides which config key getConfigKey returns.
     */
    private static class UploadAuthorizationRequest extends AbstractNetRequest {

        private int type;

        public UploadAuthorizationRequest(int authType) {
            this.type = authType;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        // 按授权类型选择接口地址，未知类型返回null
        @Override
        public ConfigKey getConfigKey() {
            if (type == 2) {
                return ConfigKeys.BSS_UPLOAD_AUTHORIZATION;
            } else if (type == 1) {
                return ConfigKeys.CHAT_UPLOAD_AUTHORIZATION;
            }
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "UploadAuthorization";
        }

    }

    /**
     * Named bucket values for the bucket argument.
     */
    public static class UploadBucket {
        public static String voiceMsg = "voicemsg";
        public static String imageMsg = "imagemsg";
        public static String webImg = "webimg";
    }

    public static class UploadAuthorizationResult {
        public int status;
        public int errorCode;
        public String authorization;
    }

    public class UploadAuthorizationResponse extends ApmResponseHandler {

        @Override
        public void getResponseData(Object responseData) {
            parseResponse((UploadAuthorizationResult) responseData);
        }

        public void parseResponse(UploadAuthorizationResult result) {
            try {
                // Uses the inherited downloadLayout text; when it is empty the result keeps status
                // 0 and a null authorization.
                if (TextUtils.isEmpty(downloadLayout)) return;
                JSONObject obj = new JSONObject(downloadLayout);
                // optInt and optString do not throw on missing keys, so absent fields become 0 or
                // "", and only malformed JSON reaches the catch.
                int status = obj.optInt("status");
                int errorCode = obj.optInt("error_code");
                result.status = status;
                result.errorCode = errorCode;

                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    String authorization = data.optString("authorization");
                    result.authorization = authorization;
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }

        @Override
		public void setApmRecord(ApmRecord record) {
			UploadAuthorizationProtocol.this.apmInfo=record;
			
		}
    }
}
