package com.zaltatro.framework.mymusic.cloudapi.playlist;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Renames a cloud list in one blocking, encrypted POST. It sends the version of the user's set of
 * lists that the client holds; the server answers with the version it had and the new one.
 */
public class CloudRenameRequest {

    private static final ConfigKey RENAME_URL = new ConfigKey("cloud_list_rename_url");

    private final int version;
    private final Playlist playlist;

    public CloudRenameRequest(int version, Playlist playlist) {
        this.version = version;
        this.playlist = playlist;
    }

    /** Null when the request failed before an answer came. */
    public CloudRenameResult execute() {
        RenameRequest request = new RenameRequest();
        RenameResponseHandler handler = new RenameResponseHandler(request.getCryptKey(), request.getCryptIv());
        try {
            NetworkManager.getInstance().request(request, handler);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        CloudRenameResult result = new CloudRenameResult();
        handler.getResponseData(result);
        return result;
    }

    private class RenameRequest extends BaseCloudRequest {

        @Override
        protected long getUserId() {
            return UserPrefs.getValidUserId();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject body = new JSONObject();
                body.put("listid", playlist.getFavoriteCount());
                body.put("name", playlist.getListName());
                body.put("type", playlist.getListType());
                body.put("total_ver", version);
                return new ByteArrayEntity(AesCipher.encrypt(body.toString(), "UTF-8", key, iv));
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            return null;
        }

        @Override
        public String getUrl() {
            return NetworkUtils.getKeyValuesOrDefault(RENAME_URL,
                    "http://cloudlist.service.example/v2/rename")[0];
        }

        @Override
        public String getRequestModuleName() {
            return "CloudMusic";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    private static class RenameResponseHandler extends BaseResponseHandler {
        private String responseJson;

        RenameResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void setContext(byte[] content) {
            responseJson = decrypt(content);
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.DEFAULT;
        }

        @Override
        public void getResponseData(Object out) {
            CloudRenameResult result = (CloudRenameResult) out;
            success = false;
            if (responseJson == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseJson);
                if (json.optInt("status") == 1) {
                    JSONObject data = json.getJSONObject("data");
                    result.setStatus(144);
                    result.setUserId(data.optInt("pre_total_ver"));
                    result.setNewUserId(data.optInt("total_ver"));
                    success = true;
                } else {
                    result.setStatus(json.optInt("error_code", 0));
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
