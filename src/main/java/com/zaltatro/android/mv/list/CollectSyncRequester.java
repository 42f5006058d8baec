package com.zaltatro.android.mv.list;

import com.zaltatro.common.config.ConfigKey;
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
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends the MVs that were added to the favourites on this phone to the server, the way the care
 * list and the list version are asked for (an encrypted JSON body to a configured address). The
 * answer's status is 1 when the server took them.
 */
public class CollectSyncRequester {
    static final ConfigKey COLLECT_SYNC_URL = new ConfigKey("mv_collect_sync_url");

    /** The list the ids belong to: 1 for the favourites added, 2 for those taken out. */
    protected int getListType() {
        return 1;
    }

    protected ConfigKey getUrlKey() {
        return COLLECT_SYNC_URL;
    }

    protected String getModuleName() {
        return "MVlist/Collect";
    }

    public SyncResult sync(List<Integer> ids) {
        SyncResult result = new SyncResult();
        SyncRequest request = new SyncRequest(ids);
        ResponseHandler handler = new SyncResponseHandler(request.getProtocolName(), request.getResponseMethodName());
        try {
            NetworkManager.getInstance().execute(request, handler);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        handler.getResponseData(result);
        return result;
    }

    class SyncRequest extends BaseCloudRequest {
        private final List<Integer> ids;

        SyncRequest(List<Integer> ids) {
            this.ids = ids;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject body = new JSONObject();
                body.put("ctype", getListType());
                JSONArray array = new JSONArray();
                for (Integer id : ids) {
                    array.put(id);
                }
                body.put("video_ids", array);
                return new ByteArrayEntity(AesCipher.encrypt(body.toString(), "UTF-8", key, iv));
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfigValue(getUrlKey());
        }

        @Override
        public String getRequestModuleName() {
            return getModuleName();
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    class SyncResponseHandler extends BaseResponseHandler {
        private String responseText;

        SyncResponseHandler(String moduleName, String method) {
            super(moduleName, method);
        }

        @Override
        public void getResponseData(Object object) {
            if (responseText == null) {
                return;
            }
            SyncResult result = (SyncResult) object;
            try {
                JSONObject json = new JSONObject(responseText);
                result.setStatus(json.optInt("status"));
                result.setErrorCode(json.optInt("error_code"));
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result.setVersion(data.optInt("ver"));
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }

        @Override
        public void setContext(byte[] data) {
            if (data != null && data.length > 0) {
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

        @Override
        public void onContentException(int statusCode, String message, int headerSize, byte[] entityRaw) {
        }

        @Override
        public void onHeaderException(int httpCode, String statusLine, int headersSize, Header[] headers) {
        }
    }
}
