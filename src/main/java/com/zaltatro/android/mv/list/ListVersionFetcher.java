/*
 * Asks a configured endpoint for the current MV list version and stores the reply's status and
 * version in a SyncResult. fetchListVersion pairs a ListVersionRequest, which posts an
 * AES-encrypted JSON body with a fixed ctype of 2, with a ListVersionResponseHandler named after
 * that request. It runs both through NetworkManager, then has the handler parse the text stored by
 * setContext. A network exception is logged and parsing still runs, so the result comes back
 * untouched when no text arrived.
 */
package com.zaltatro.android.mv.list;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class ListVersionFetcher {

    public SyncResult fetchListVersion() {
        SyncResult syncResult = new SyncResult();

        ListVersionRequest listVersionRequest = new ListVersionRequest();
        ResponseHandler listVersionResponseHandler = new ListVersionResponseHandler(
                listVersionRequest.getProtocolName(), listVersionRequest.getResponseMethodName());
        NetworkManager networkManager = NetworkManager.getInstance();
        try {
            networkManager.execute(listVersionRequest, listVersionResponseHandler);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        // Always runs, even after a logged exception, so callers get a SyncResult rather than an
        // exception.
        listVersionResponseHandler.getResponseData(syncResult);

        return syncResult;
    }

    class ListVersionRequest extends BaseCloudRequest {
        /**
         * Builds the encrypted body the same way as the care list request, but with only ctype.
         * Any exception is logged when logging is enabled, and null is returned.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject aJSONObject = new JSONObject();
                aJSONObject.put("ctype", 2);
                String IdToStr = aJSONObject.toString();

                byte[] encryPtedParams = AesCipher.encrypt(IdToStr, "UTF-8", key, iv);
                ByteArrayBuffer buffer = new ByteArrayBuffer(16);
                buffer.append(encryPtedParams, 0, encryPtedParams.length);
                ByteArrayEntity byteEntity = new ByteArrayEntity(buffer.toByteArray());

                return byteEntity;
            } catch (Exception e) {
                if (DebugLog.isLogEnabled()) {
                    DebugLog.logError(e);
                }
            }

            return null;
        }

        @Override
        public String getUrl() {
            // The URL comes from configuration under its own key.
            return ConfigManager.getInstance().getConfigValue(AppConstants.LIST_VERSION_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "MV/listVer";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    class ListVersionResponseHandler extends BaseResponseHandler {
        /**
         * Holds the decoded reply between setContext and the parse.
         */
        private String responseText = null;

        public ListVersionResponseHandler(String moduleName, String method) {
            super(moduleName, method);
        }

        @Override
        public void getResponseData(Object object) {
            parseListVersion((SyncResult) object);
        }

        /**
         * Status is stored whether or not data is present, and ver uses optInt, so a missing
         * version reads as 0 instead of failing. Example: a reply with status 1 and an empty data
         * object gives status 1, version 0.
         */
        public void parseListVersion(SyncResult syncResult) {
            if (responseText == null) {
                return;
            }

            try {
                JSONObject json = new JSONObject(responseText);
                syncResult.setStatus(json.optInt("status"));
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    syncResult.setVersion(data.optInt("ver"));
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }

        @Override
        public void setContext(byte[] data) {
            // Null or empty bodies and decode failures leave responseText null, which makes the
            // parse return without touching the result.
            if (null != data && data.length > 0) {
                try {
                    responseText = decode(data);
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        /**
         * Both error callbacks do nothing, so a failed request reaches the parse only as missing
         * text.
         */
        @Override
        public void onContentException(int statusCode, String message, int headerSize,
                byte[] entityRaw) {
        }

        @Override
        public void onHeaderException(int httpCode, String statusLine, int headersSize,
                Header[] headers) {
        }
    }
}
