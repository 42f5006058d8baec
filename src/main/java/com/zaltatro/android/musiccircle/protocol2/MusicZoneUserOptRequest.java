/*
 * Sends a user operation of a given type for one user id and reports the server's status.
 * submitUserOpt stores the operation type and a one-element id array in fields. It then builds an
 * OptPostRequest, whose encrypted body reads those fields, and an OptResponseHandler given the
 * request's crypt key and IV. After NetworkManager runs them, parseOptResponse copies the status,
 * plus error_code on failure, into the returned OptResult.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicZoneUserOptRequest {

    int optType; //用户操作类型
    /**
     * Replaced with a new array on every submitUserOpt call, so a request never carries ids from
     * an earlier call.
     */
    JSONArray userIds = new JSONArray();

    public OptResult submitUserOpt(int optType, long userId) {
        userIds = new JSONArray();
        userIds.put(userId);
        // Both fields are set before the request is built, because getPostRequestEntity reads them
        // from the outer instance when the request is sent.
        this.optType = optType;
        // Returned even when execute throws. In that case the exception is logged and the result
        // keeps its defaults, status 0 and errorCode 0.
        OptResult entity = new OptResult();
        OptPostRequest request = new OptPostRequest();
        OptResponseHandler responseHandler = new OptResponseHandler(request.getCryptKey(), request.getCryptIv());
        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) responseHandler);
            responseHandler.parseOptResponse(entity);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return entity;
    }

    private class OptPostRequest extends BaseCloudRequest {

        @Override
        public String getRequestModuleName() {
            return "KgMusicZone";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(AppConstants.MUSIC_ZONE_USER_OPT_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("opttype", optType);
                // userIds is sent as a JSON array, e.g. {"opttype":2,"userids":[10001]}.
                jobj.put("userids", userIds);
                byte[] body = AesCipher.encrypt(jobj.toString(), "UTF-8", key, iv);
                ByteArrayBuffer buffer;
                buffer = new ByteArrayBuffer(16);
                buffer.append(body, 0, body.length);
                return new ByteArrayEntity(buffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.printException(e);
                }
            }
            return null;
        }
    }

    private class OptResponseHandler extends BaseResponseHandler {

        private String responseText = null;

        public OptResponseHandler(String key, String iv) {
            super(key, iv);
        }

        /**
         * Null or empty text from setContext returns at once and leaves status at 0. JSON parse
         * errors are swallowed without logging.
         */
        public void parseOptResponse(OptResult entity) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("jdoe", "getResponseData: " + responseText);
            }
            if (TextUtils.isEmpty(responseText)) return;
            try {
                JSONObject object = new JSONObject(responseText);
                entity.status = object.optInt("status");
                // Any status other than 1 counts as failure. For example,
                // {"status":0,"error_code":20001} gives status 0 and errorCode 20001, while status
                // 1 leaves errorCode at 0. A missing status also reads as 0, so error_code is
                // read.
                if (entity.status != 1) {
                    entity.errorCode = object.optInt("error_code");
                }

            } catch (Exception e) {
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object object) {
            parseOptResponse((OptResult) object);
        }

        @Override
        public void setContext(byte[] context) {
            try {
                responseText = decodeResponse(context);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

    }


    /**
     * Plain result holder. Both fields stay 0 when the reply is missing or cannot be parsed.
     */
    public static class OptResult {
        public int status;
        public int errorCode;
    }

}
