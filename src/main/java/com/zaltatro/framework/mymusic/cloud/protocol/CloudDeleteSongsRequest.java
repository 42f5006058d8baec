package com.zaltatro.framework.mymusic.cloud.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.StatusInfo;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes songs from a cloud list in one blocking, encrypted POST. The songs are given by their
 * file ids; the answer carries the list's version before and after the change and its song count,
 * with status 144 on success.
 */
public class CloudDeleteSongsRequest {

    private static final ConfigKey DELETE_URL = new ConfigKey("cloud_list_delete_file_url");

    private final long userId;
    private final int listId;
    private final int listVersion;
    private final int listType;
    private final List<Integer> fileIds = new ArrayList<Integer>();

    public CloudDeleteSongsRequest(long userId, int listId, int listVersion, int listType) {
        this.userId = userId;
        this.listId = listId;
        this.listVersion = listVersion;
        this.listType = listType;
    }

    public void addSongId(int fileId) {
        fileIds.add(fileId);
    }

    /** Null when nothing was given to delete or the request failed before an answer came. */
    public StatusInfo execute() {
        if (fileIds.isEmpty()) {
            return null;
        }
        DeleteRequest request = new DeleteRequest();
        DeleteResponseHandler handler = new DeleteResponseHandler(request.getCryptKey(), request.getCryptIv());
        try {
            NetworkManager.getInstance().request(request, handler);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        StatusInfo info = new StatusInfo();
        handler.getResponseData(info);
        return info;
    }

    private class DeleteRequest extends BaseCloudRequest {

        @Override
        protected long getUserId() {
            return userId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject body = new JSONObject();
                body.put("listid", listId);
                body.put("list_ver", listVersion);
                body.put("type", listType);
                JSONArray data = new JSONArray();
                for (Integer fileId : fileIds) {
                    data.put(new JSONObject().put("fileid", fileId));
                }
                body.put("data", data);
                return new ByteArrayEntity(AesCipher.encrypt(body.toString(), "UTF-8", key, iv));
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            return null;
        }

        @Override
        public String getUrl() {
            return NetworkUtils.getKeyValuesOrDefault(DELETE_URL,
                    "http://cloudlist.service.example/v2/delete_file")[0];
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

    private static class DeleteResponseHandler extends BaseResponseHandler {
        private String responseJson;

        DeleteResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void setContext(byte[] content) {
            try {
                responseJson = decrypt(content);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.DEFAULT;
        }

        @Override
        public void getResponseData(Object out) {
            StatusInfo info = (StatusInfo) out;
            success = false;
            if (responseJson == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseJson);
                if (json.optInt("status") == 1) {
                    JSONObject data = json.getJSONObject("data");
                    info.setStatus(144);
                    info.setPreviousVersion(data.optInt("pre_list_ver"));
                    info.setDataVersion(data.optInt("list_ver"));
                    info.setSongCount(data.optInt("count"));
                    success = true;
                } else {
                    info.setStatus(json.optInt("error_code", 0));
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
