/*
 * Sends a receipt for one message key on behalf of the current user. requestMessageReceipt puts
 * uid and key into a map together with the common parameters, signs the map with the message app
 * key and secret, and sends it as a GET through the shared NetworkManager. MessageReceiptResponse
 * then copies status, errcode and error from the reply into a MessageReceiptResult.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.params.CommonParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息回执协议
 */
public class MessageReceiptProtocol {

    public MessageReceiptProtocol() {

    }

    /**
     * Returns an empty result (status 0, error null) when the key is empty or the user id is 0,
     * and returns null when the request throws, so callers must handle both cases.
     */
    public static MessageReceiptResult requestMessageReceipt(String msg_key) {
        if (TextUtils.isEmpty(msg_key)) {
            return new MessageReceiptResult();
        }
        long uid = UserPrefs.getValidUserId();
        if (uid == 0) {
            return new MessageReceiptResult();
        }
        MessageReceiptRequest request = new MessageReceiptRequest();
        MessageReceiptResponse response = new MessageReceiptResponse();

        // 添加签名字段
        Hashtable<String, Object> customParams = new Hashtable<String, Object>();
        customParams.put("uid", uid);
        customParams.put("key", msg_key);
        ConfigManager configManager = ConfigManager.getInstance();
        String appkey = configManager.getString(ConfigKeys.MSG_APP_KEY);
        String secretkey = configManager.getString(ConfigKeys.MSG_SECRET_KEY);
        customParams.putAll(CommonParams.buildCommonParams());
        Hashtable<String, Object> params = RequestSigner.signParams(
                customParams, appkey, secretkey, System.currentTimeMillis()
                        / 1000, true);
        // The map returned by the signer, not customParams, is what the request sends.
        request.setParams(params);

        MessageReceiptResult result = null;
        try {
            NetworkManager.getInstance().request(request, response);
            result = new MessageReceiptResult();
            response.parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends its parameters as a GET with no body to the address stored under MSG_RECEIPT.
     */
    private static class MessageReceiptRequest extends AbstractNetRequest {

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.MSG_RECEIPT;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "Message";
        }
    }

    private static class MessageReceiptResponse extends BaseHttpCallback {


        @Override
        public void getResponseData(Object rawResult) {
            parseResponse((MessageReceiptResult) rawResult);
        }

        public void parseResponse(MessageReceiptResult result) {
            Log.e("tester", "MessageReceiptProtocol-rawStr:" + indicatorView);
            // Parses the inherited indicatorView text; when it is null the result keeps its
            // defaults.
            if (indicatorView == null) {
                return;
            }
            try {
                // getInt and getString throw on a missing key, so fields assigned before the
                // missing one keep their values and the rest stay at defaults.
                JSONObject resultObj = new JSONObject(indicatorView);
                result.status = resultObj.getInt("status");
                result.errorCode = resultObj.getInt("errcode");
                result.error = resultObj.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Plain holder; fields stay 0 or null when no reply was parsed.
     */
    public static class MessageReceiptResult {
        public int status;
        public int errorCode;
        public String error;
    }
}
