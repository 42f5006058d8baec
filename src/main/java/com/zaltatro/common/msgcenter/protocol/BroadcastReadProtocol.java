/*
 * Tells the server that the current user has read one broadcast message, using a signed JSON POST
 * whose reply is parsed synchronously. sendBroadcastRead checks the ids and builds the JSON body,
 * then wraps it in a BroadcastReadRequest. It reads that same body back as text to sign the common
 * parameters with the app tag and key. It then executes the request and has the handler parse the
 * stored reply. The message type only selects which configured endpoint receives the request.
 */
package com.zaltatro.common.msgcenter.protocol;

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
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastReadProtocol {

    private static class BroadcastReadRequest extends AbstractNetRequest {
        public String payload;
        public int messageType;

        public BroadcastReadRequest(String payload,int messageType) {
            this.payload = payload;
            this.messageType = messageType;
        }

        @Override
        public String getRequestModuleName() {
            return "MsgBroadcast";
        }

        @Override
        public ConfigKey getConfigKey() {
            // Type 252 goes to the alternate configured endpoint; every other value, 0 included,
            // uses the default one.
            if (messageType == 252) {
                return ConfigKeys.broadcastReadAlt;
            }
            return ConfigKeys.broadcastRead;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // A new entity is made on each call, so reading one for signing does not consume
                // the one built later.
                return new StringEntity(payload, "utf-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.logError(e);
            }
            return null;
        }

    }

    /**
     * Fields stay at 0 or null when the call was rejected early or the reply could not be parsed.
     */
    public static class BroadcastReadResponse {
        public int status;
        public int errcode;
        public String error;
    }

    private static class BroadcastReadResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object obj) {
            BroadcastReadResponse response = (BroadcastReadResponse) obj;
            parseResponse(response);
        }

        /**
         * The strict getters stop at the first missing field. For example, a reply without errcode
         * sets status but leaves errcode 0 and error null.
         */
        public void parseResponse(BroadcastReadResponse response) {
            Log.e("devuser", "BroadcastReadProtocol-rawStr:" + responseString);
            if (responseString == null) {
                return;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                response.status = root.getInt("status");
                response.errcode = root.getInt("errcode");
                response.error = root.getString("error");
            } catch (JSONException e) {
                DebugLog.logError(e);
            }
        }

    }

    /**
     * Returns an empty response with status 0, and makes no network call, when msgid is not
     * positive or no valid user is logged in.
     */
    public static BroadcastReadResponse sendBroadcastRead(long msgid,int messageType) {
        if (msgid <= 0) {
            return new BroadcastReadResponse();
        }
        long uid = UserPrefs.getValidUserId();
        if (uid == 0) {
            return new BroadcastReadResponse();
        }
        String payload = null;
        try {
            JSONObject root = new JSONObject();
            root.put("uid", uid);
            // msgid is sent as a JSON string, while uid stays a number.
            root.put("msgid", msgid + "");
            payload = root.toString();
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        BroadcastReadRequest request = new BroadcastReadRequest(payload,messageType);
        BroadcastReadResponseHandler handler = new BroadcastReadResponseHandler();

        Hashtable<String, Object> signedParams = new Hashtable<String, Object>();
        String payload1 = null;
        // The body is rendered back to text so that the signature is computed over the same
        // content that is posted.
        if (request.getPostRequestEntity() != null) {
            try {
                payload1 = EntityUtils.toString(request.getPostRequestEntity());
            } catch (IOException e) {
                DebugLog.logError(e);
            }
        }

        String appTag = ConfigManager.getInstance().getString(ConfigKeys.appTag);
        String appKey = ConfigManager.getInstance().getString(ConfigKeys.appKey);
        signedParams.putAll(CommonParams.buildCommonParams());
        // The common parameters are signed together with the app tag, the app key, the current
        // time in seconds and the body text. The result is attached to the request before it is
        // executed.
        request.setSignedParams(RequestSigner.signParams(signedParams, appTag, appKey, System.currentTimeMillis() / 1000L, payload1, true));

        // Stays null if execute throws. Callers therefore get null on a network failure but an
        // empty response on rejected input.
        BroadcastReadResponse response = null;
        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) handler);
            response = new BroadcastReadResponse();
            handler.parseResponse(response);
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        return response;
    }

}
