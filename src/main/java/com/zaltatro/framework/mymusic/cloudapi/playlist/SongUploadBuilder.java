package com.zaltatro.framework.mymusic.cloudapi.playlist;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.SongUploadBatch;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects songs of one cloud list to add or change (opType) and posts them in one blocking,
 * encrypted request. build() answers with a SongUploadBatch whose priority is 144 on success and
 * whose total is the list's song count after the change; null when nothing was added.
 */
public class SongUploadBuilder {

    private static final ConfigKey UPLOAD_URL = new ConfigKey("cloud_list_upload_file_url");

    private final long userId;
    private final int listId;
    private final int listVersion;
    private final int listType;
    private final int source;
    private int opType = 1;
    private int lastIndex;
    private final JSONArray songs = new JSONArray();

    public SongUploadBuilder(long userId, int listId, int listVersion, int listType, int source) {
        this.userId = userId;
        this.listId = listId;
        this.listVersion = listVersion;
        this.listType = listType;
        this.source = source;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void addSong(int action, int fileId, String hash, int timeLength, int bitrate, int sort, short fileType,
                        String name, int count, long albumId, long mixSongId, int fileSource, int uploadSource,
                        String uploadTag, boolean isVip) {
        try {
            JSONObject song = new JSONObject();
            song.put("action", action);
            song.put("fileid", fileId);
            song.put("hash", hash);
            song.put("timelen", timeLength);
            song.put("bitrate", bitrate);
            song.put("sort", sort);
            song.put("type", fileType);
            song.put("name", name);
            song.put("count", count);
            song.put("album_id", albumId);
            song.put("mixsongid", mixSongId);
            song.put("file_source", fileSource);
            song.put("upload_source", uploadSource);
            song.put("upload_tag", uploadTag);
            song.put("is_vip", isVip ? 1 : 0);
            songs.put(song);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    public SongUploadBatch build() {
        if (songs.length() == 0) {
            return null;
        }
        UploadRequest request = new UploadRequest();
        UploadResponseHandler handler = new UploadResponseHandler(request.getCryptKey(), request.getCryptIv());
        try {
            NetworkManager.getInstance().request(request, handler);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        SongUploadBatch batch = new SongUploadBatch();
        handler.getResponseData(batch);
        return batch;
    }

    private class UploadRequest extends BaseCloudRequest {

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
                body.put("source", source);
                body.put("op_type", opType);
                body.put("last_index", lastIndex);
                body.put("data", songs);
                return new ByteArrayEntity(AesCipher.encrypt(body.toString(), "UTF-8", key, iv));
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            return null;
        }

        @Override
        public String getUrl() {
            return NetworkUtils.getKeyValuesOrDefault(UPLOAD_URL,
                    "http://cloudlist.service.example/v2/add_file")[0];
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

    private static class UploadResponseHandler extends BaseResponseHandler {
        private String responseJson;

        UploadResponseHandler(String key, String iv) {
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
            SongUploadBatch batch = (SongUploadBatch) out;
            success = false;
            if (responseJson == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseJson);
                if (json.optInt("status") == 1) {
                    JSONObject data = json.getJSONObject("data");
                    batch.setPriority((short) 144);
                    batch.setTotal(data.optInt("count"));
                    batch.setPageNo(data.optInt("list_ver"));
                    success = true;
                } else {
                    batch.setPriority((short) json.optInt("error_code", 0));
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
