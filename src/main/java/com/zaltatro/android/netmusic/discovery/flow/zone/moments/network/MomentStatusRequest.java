/*
 * Sends a status change for one moment to the moments service and reads back only its status and
 * error code. requestStatus builds a StatusRequest, whose POST body is a signed JSON object with
 * an encrypted part keyed by an MD5 of the moment's ids. It sends the request through
 * NetworkManager with a StatusResponseHandler and then has the handler fill a fresh
 * MomentStatusResult from the stored response text. The handler holds the body from setContext
 * until getResponseData reads it. Failures are caught, and the result is returned with whatever
 * was set.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.MomentStatusResult;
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
import com.zaltatro.common.utils.Md5Utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentStatusRequest {

    /**
     * Body fields fdid and uniqKey are optional; did and type are always sent.
     */
    class StatusRequest extends AbstractNetRequest {
        private String did = "";
        private String fdid = "";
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

        /**
         * Arguments come in the order did, type, fdid, uniqKey, which differs from the field order
         * above.
         */
        public StatusRequest(String str, String str2, String str3, String str4) {
            this.did = str;
            this.type = str2;
            this.fdid = str3;
            this.uniqKey = str4;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.FLOW_MOMENT_STATUS_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Default appid, kept when the configured value can't be parsed.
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
                // Client time in seconds as an int; e.g. 12,345,678 ms gives 12,345.
                int currentTimeMillis = (int) (System.currentTimeMillis() / 1000);
                UserInfo2 loginUserInfo = UserPrefs.getLoginUserInfo();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("appid", j);
                jSONObject.put("clientver", clientVersion);
                jSONObject.put("mid", mid);
                jSONObject.put("clienttime", currentTimeMillis);
                // The signature covers appid, app key, client version and the same clienttime that
                // is sent in the body.
                jSONObject.put("key", UserAccountUtils.createSignature(j, configString, clientVersion, "" + currentTimeMillis));
                // A null login user throws here and leads to a null entity.
                jSONObject.put("userid", loginUserInfo.userId);
                // The hashed string is did and type joined by colons, e.g. did "a1" and type "2"
                // give "a1:2". A non-empty fdid "f9" gives "a1:2:f9".
                String str = this.did + ":" + this.type;
                if (!TextUtils.isEmpty(this.fdid)) {
                    str = this.did + ":" + this.type + ":" + this.fdid;
                }
                JSONObject jSONObject2 = new JSONObject();
                // The encrypted part holds only the token and the MD5 of that string.
                jSONObject2.put("token", loginUserInfo.token);
                jSONObject2.put("key", Md5Utils.getMd5(str));
                jSONObject.put("p", ParamEncryptor.encrypt(jSONObject2.toString(), ConfigManager.getInstance().getConfigString(ConfigKeys.USER_P_ENCRYPT_KEY)));
                jSONObject.put("did", this.did);
                jSONObject.put("type", this.type);
                // TextUtils.isEmpty is true for null too, so an empty or null fdid or uniqKey is
                // left out of the body.
                if (!TextUtils.isEmpty(this.fdid)) {
                    jSONObject.put("fdid", this.fdid);
                }
                if (!TextUtils.isEmpty(this.uniqKey)) {
                    jSONObject.put("uniqkey", this.uniqKey);
                }
                stringEntity = new StringEntity(jSONObject.toString());
            } catch (Exception e3) {
                if (DebugLog.isLoggable()) {
                    DebugLog.logError(e3);
                }
            }
            return stringEntity;
        }
    }

    public class StatusResponseHandler extends ApmResponseHandler {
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
            parseStatus((MomentStatusResult) obj);
        }

        public void parseStatus(MomentStatusResult momentStatusResult) {
            try {
                // Only status and error_code are read. A missing one throws JSONException, which
                // is caught, and the fields set before it stay in the result.
                JSONObject jSONObject = new JSONObject(this.responseBody);
                momentStatusResult.status = jSONObject.getInt("status");
                momentStatusResult.errorCode = jSONObject.getInt("error_code");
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
     * Passes empty fdid and uniqKey, so the hashed string is "did:type" and neither optional field
     * is sent.
     */
    public MomentStatusResult requestStatus(String str, String str2) {
        return requestStatus(str, str2, "", "");
    }

    /**
     * Arguments are did, type, fdid and uniqKey. The result is parsed right after sendRequest
     * returns and is never null.
     */
    public MomentStatusResult requestStatus(String str, String str2, String str3, String str4) {
        MomentStatusResult momentStatusResult = new MomentStatusResult();
        StatusRequest statusRequest = new StatusRequest(str, str2, str3, str4);
        ResponseHandler statusResponseHandler = new StatusResponseHandler();
        try {
            NetworkManager.getInstance().sendRequest(statusRequest, statusResponseHandler);
            statusResponseHandler.getResponseData(momentStatusResult);
        } catch (Exception e) {
            // Errors from sending or parsing are logged only in debug builds.
            if (DebugLog.DEBUG) {
                DebugLog.logError(e);
            }
        }
        return momentStatusResult;
    }
}
