/*
 * Fetches the detail of one music zone post for an owner and hash, and maps the JSON reply onto
 * MusicZoneDetailResult with Gson. The constructor fixes requestType, owner and hash. queryDetail
 * then creates a DetailPostRequest, whose URL and encrypted body read those outer fields, and a
 * DetailResponseHandler given the request's crypt key and IV. After NetworkManager runs the pair,
 * parseDetail turns the text kept by setContext into the result. A failure at any of these steps
 * yields null.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.musiccircle.bean.MusicZoneDetailResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * 动态详情
 */
public class MusicZoneDetailRequest {

    private int requestType;
    private long ownerId;
    private String hash;
    private int num;

    public MusicZoneDetailRequest(int requestType, long ownerId, String hash, int num) {
        this.requestType = requestType;
        this.ownerId = ownerId;
        this.hash = hash;
        this.num = num;
    }

    /**
     * Returns null when execute throws, when no text was decoded, or when Gson cannot parse the
     * text. Exceptions here are logged without a debug check.
     */
    public MusicZoneDetailResult queryDetail(long num) {
        try {
            NetworkManager networkManager = NetworkManager.getInstance();
            // The num sent in the body is this method's argument, passed to DetailPostRequest.
            DetailPostRequest request = new DetailPostRequest(num);
            DetailResponseHandler handler = new DetailResponseHandler(request.getCryptKey(), request.getCryptIv());
            networkManager.execute(request, (ResponseHandler) handler);
            return handler.parseDetail();
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }

    }

    class DetailResponseHandler extends BaseResponseHandler {

        public DetailResponseHandler(String key, String iv) {
            super(key, iv);
        }

        public void handleResult(MusicZoneDetailResult result) {
        }

        /**
         * Reads the text stored by setContext, so it only has data after execute has fed in the
         * response. If setContext never ran or its decoding threw, responseText is still null and
         * this returns null.
         */
        public MusicZoneDetailResult parseDetail() {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("msmith", "getResponseData: " + responseText);
            }
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }
            try {
                // Gson fills MusicZoneDetailResult fields by matching JSON keys. A malformed reply
                // throws, is logged, and falls through to the null return.
                return new Gson().fromJson(responseText, MusicZoneDetailResult.class);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            return null;
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object obj) {
            handleResult((MusicZoneDetailResult) obj);
        }

        private String responseText = null;

        @Override
        public void setContext(byte[] response) {
            try {
                responseText = decodeResponse(response);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }

    class DetailPostRequest extends BaseCloudRequest {

        /**
         * This field shadows the outer num, and it is the value written to the body.
         */
        private long num;

        public DetailPostRequest(long num) {
            this.num = num;
        }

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
            // requestType 0 selects MUSIC_ZONE_DETAIL_URL. Every other value, not only 1, selects
            // MUSIC_ZONE_DETAIL_TYPED_URL.
            if (requestType == 0) {
                return ConfigManager.getInstance().getString(AppConstants.MUSIC_ZONE_DETAIL_URL);
            } else {
                return ConfigManager.getInstance().getString(AppConstants.MUSIC_ZONE_DETAIL_TYPED_URL);
            }
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("owner", ownerId);
                jobj.put("hash", hash);
                // Only requestType 1 adds "type":3, so it sends for example
                // {"owner":5,"hash":"H","type":3,"num":0,"len":20}. requestType 0 sends the same
                // without type, and a value such as 2 uses the typed URL with no type field. len
                // is fixed at 20.
                if (requestType == 1) {
                    jobj.put("type", 3);
                }
                jobj.put("num", num);
                jobj.put("len", 20);
                byte[] body;
                body = AesCipher.encrypt(jobj.toString(), "UTF-8", key, iv);
                // The plain JSON is logged after encryption, and only the encrypted bytes go into
                // the entity.
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("getPostRequestEntity", "PostRequestEntity = " + jobj.toString());
                }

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
}
