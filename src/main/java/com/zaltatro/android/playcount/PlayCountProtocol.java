/*
 * Posts a target id and type to the play count endpoint and reads back a status and an error code.
 * getPlayCount builds a signed JSON POST body through PlayCountRequest and hands it, with a
 * PlayCountCallback, to NetworkManager. It then parses whatever response text the callback holds
 * into a PlayCountResult. Request errors are only logged, so a result is still returned, with
 * status 0 when no text arrived.
 */
package com.zaltatro.android.playcount;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayCountProtocol {

    /**
     * Parsing runs after the request call on the same callback object, whether or not the call
     * threw.
     */
    public PlayCountResult getPlayCount(long targetId, String targetType) {
        PlayCountResult playCountResult = new PlayCountResult();
        PlayCountRequest request = new PlayCountRequest(targetId, targetType);
        PlayCountCallback callback = new PlayCountCallback();
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) callback);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        callback.parseResponse(playCountResult);
        return playCountResult;
    }

    private class PlayCountRequest extends AbstractNetRequest {
        private long targetId;
        private String targetType;

        public PlayCountRequest(long targetId, String targetType) {
            this.targetId = targetId;
            this.targetType = targetType;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.PLAY_COUNT_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Any exception while filling the object is logged, and the body is sent with only the
            // fields put before it.
            JSONObject object = new JSONObject();
            try {
                long timestamp = System.currentTimeMillis();
                String encrypKey = ConfigManager.getInstance().getString(AppConstants.PLAY_COUNT_APP_KEY);
                String appId = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);
                int clientVer = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());

                object.put("appid", appId);
                object.put("clientver", clientVer);
                object.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
                object.put("clienttime", timestamp);

                object.put("namespace", "sl");
                object.put("bucket", "c");
                // k joins the id and the type with a dash: id 123 and type song give 123-song.
                String k = String.valueOf(targetId) + "-" + String.valueOf(targetType);
                object.put("k", k);

                // The signature is the MD5 of app id, app key, client version and timestamp,
                // concatenated in that order; it reuses the timestamp sent as clienttime, so both
                // fields carry the same instant.
                StringBuilder keyBuilder = new StringBuilder();
                keyBuilder.append(appId);
                keyBuilder.append(encrypKey);
                keyBuilder.append(String.valueOf(clientVer));
                keyBuilder.append(String.valueOf(timestamp));
                String key = new Md5Utils().getMd5(keyBuilder.toString());
                object.put("key", key);
            } catch (Exception e) {
                DebugLog.e(e);
            }
            String sendString = object.toString();
            // Stays null if the UTF-8 encoding is refused, and that null is what the method
            // returns.
            StringEntity entity = null;
            try {
                entity = new StringEntity(sendString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
            return entity;
        }

        @Override
        public String getRequestModuleName() {
            return "GetPlayCountProtocol";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    private class PlayCountCallback extends BaseHttpCallback {
        @Override
        public void getResponseData(Object object) {
            parseResponse((PlayCountResult) object);
        }

        public void parseResponse(PlayCountResult playCountResult) {
            // Empty response text sets status 0, while text that is not JSON logs the error and
            // leaves both fields as they were. Missing keys read as 0 through optInt.
            if (TextUtils.isEmpty(responseText)) {
                playCountResult.status = 0;
            } else {
                try {
                    JSONObject json = new JSONObject(responseText);
                    playCountResult.status = json.optInt("status");
                    playCountResult.errorCode = json.optInt("error_code");
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }
    }

    public static class PlayCountResult {
        int status;
        int errorCode;

        /**
         * The private constructor limits creating results to this protocol; callers in the package
         * read status and errorCode directly.
         */
        private PlayCountResult() {
        }
    }

}
