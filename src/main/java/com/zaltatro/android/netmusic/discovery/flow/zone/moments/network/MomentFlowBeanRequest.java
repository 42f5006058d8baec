/*
 * Fetches one flow item for a uniq key and a type from the moments service. requestFlowBean builds
 * a FlowBeanRequest, whose POST body is a signed JSON object, and sends it through NetworkManager
 * with a FlowBeanResponseHandler. It then has the handler parse the stored response text into a
 * fresh MomentFlowBeanResult. The handler keeps the body from setContext until getResponseData
 * reads it. Failures while sending or parsing are caught, and the result comes back with whichever
 * fields were filled before the failure.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import com.zaltatro.android.netmusic.discovery.flow.zone.parser.FlowBeanParser;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.MomentFlowBeanResult;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.config.AppConstants;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentFlowBeanRequest {

    /**
     * Describes the call: module name, POST method, URL config key, and a body built from the uniq
     * key and type passed in.
     */
    class FlowBeanRequest extends AbstractNetRequest {
        private String type = "";
        private String uniqKey = "";

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        public FlowBeanRequest(String str, String str2) {
            this.uniqKey = str;
            this.type = str2;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.FLOW_MOMENT_FLOW_BEAN_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Default appid, kept when the configured value is missing or not a number.
            long j = 1005;
            StringEntity stringEntity = null;
            try {
                // Falls back to the default appid when the configured one can't be read
                try {
                    j = Long.valueOf(ConfigManager.getInstance().getConfigString(ConfigKeys.USER_APP_ID)).longValue();
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("AbsUserInfoRequestPackage", "get appid error");
                    }
                }
                String configString = ConfigManager.getInstance().getConfigString(ConfigKeys.USER_APP_KEY);
                String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                int clientVersion = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());
                // Client time in whole seconds as an int; e.g. 12,345,678 ms gives 12,345.
                int currentTimeMillis = (int) (System.currentTimeMillis() / 1000);
                UserInfo2 loginUserInfo = UserPrefs.getLoginUserInfo();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("appid", j);
                jSONObject.put("clientver", clientVersion);
                jSONObject.put("mid", mid);
                jSONObject.put("clienttime", currentTimeMillis);
                // The signature uses the same clienttime value that is sent in the body, so the
                // two always agree.
                jSONObject.put("key", UserAccountUtils.createSignature(j, configString, clientVersion, "" + currentTimeMillis));
                // A null login user throws here; the catch below then makes the method return
                // null.
                jSONObject.put("userid", loginUserInfo.userId);
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("clienttime", currentTimeMillis);
                jSONObject2.put("token", loginUserInfo.token);
                // p is the clienttime and login token as JSON, encrypted with the configured key.
                jSONObject.put("p", ParamEncryptor.encrypt(jSONObject2.toString(), ConfigManager.getInstance().getConfigString(ConfigKeys.USER_P_ENCRYPT_KEY)));
                jSONObject.put("uniqkey", this.uniqKey);
                jSONObject.put("type", this.type);
                stringEntity = new StringEntity(jSONObject.toString());
            } catch (Exception e2) {
                if (DebugLog.isLoggable()) {
                    DebugLog.logError(e2);
                }
            }
            return stringEntity;
        }
    }

    /**
     * Only setContext and the parsing matter here; the APM and exception callbacks do nothing.
     */
    public class FlowBeanResponseHandler extends ApmResponseHandler {
        private String responseBody;

        @Override
        public void onApmRecord(ApmRecord apmRecord) {
        }

        @Override
        public void onContentException(int i, String str, int i2, byte[] bArr) {
        }

        @Override
        public void onHeaderException(int i, String str, int i2, Header[] headerArr) {
        }

        @Override
        public void setContext(byte[] bArr) {
            // Null or empty bytes leave responseBody unchanged. The text is decoded with the
            // platform default charset.
            if (bArr != null && bArr.length > 0) {
                this.responseBody = new String(bArr);
            }
        }

        @Override
        public void getResponseData(Object obj) {
            parseFlowBean((MomentFlowBeanResult) obj);
        }

        public void parseFlowBean(MomentFlowBeanResult momentFlowBeanResult) {
            try {
                // A missing status or error_code throws JSONException, which is caught below; the
                // result keeps whatever was set before that.
                JSONObject jSONObject = new JSONObject(this.responseBody);
                momentFlowBeanResult.status = jSONObject.getInt("status");
                momentFlowBeanResult.errorCode = jSONObject.getInt("error_code");
                // Only status 1 with a data object goes on. Any other response fills only status
                // and errorCode.
                if (momentFlowBeanResult.status != 1 || !jSONObject.has("data")) {
                    return;
                }
                JSONArray jSONArray = jSONObject.getJSONObject("data").optJSONArray("list");
                if (jSONArray.length() > 0) {
                    // Only the first list entry is parsed and the rest are ignored. A null parse
                    // leaves flowBean as it was.
                    BaseFlowBean parse = FlowBeanParser.parse(jSONArray.getJSONObject(0));
                    if (parse != null) {
                        momentFlowBeanResult.flowBean = parse;
                    }
                }
            } catch (JSONException e) {
                DebugLog.logError(e);
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }
    }

    /**
     * str is the uniq key and str2 the type. The response is parsed right after sendRequest
     * returns. The returned result is never null.
     */
    public MomentFlowBeanResult requestFlowBean(String str, String str2) {
        MomentFlowBeanResult momentFlowBeanResult = new MomentFlowBeanResult();
        FlowBeanRequest flowBeanRequest = new FlowBeanRequest(str, str2);
        ResponseHandler flowBeanResponseHandler = new FlowBeanResponseHandler();
        try {
            NetworkManager.getInstance().sendRequest(flowBeanRequest, flowBeanResponseHandler);
            flowBeanResponseHandler.getResponseData(momentFlowBeanResult);
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.logError(e);
            }
        }
        return momentFlowBeanResult;
    }
}
