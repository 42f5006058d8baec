package com.zaltatro.android.musiccloud.protocol.upload;

import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new upload of the file. The server answers with the upload's id and host and the
 * bytes it holds; when it has the file already it gives its path and no upload id, and nothing
 * needs sending.
 */
public class ServerSyncRequest {
    static final ConfigKey URL_KEY = new ConfigKey("music_cloud_upload_init_url");

    public static class Result extends UploadProtocol.BaseResult {
        public MusicCloudUploadFile file;
    }

    /** Never null; on status 1 the result's file carries the upload's id (uploaded size), host and path. */
    public Result sync(String spaceInfo, String fileName, String hash) {
        Result result = new Result();
        JSONObject body = new JSONObject();
        try {
            body.put("space", spaceInfo);
            body.put("name", fileName);
            body.put("hash", hash);
        } catch (JSONException e) {
            return result;
        }
        JSONObject data = UploadProtocol.post(URL_KEY, "http://musiccloud.example/v1/upload/init", null,
                UploadProtocol.json(body), result);
        if (data != null) {
            MusicCloudUploadFile file = new MusicCloudUploadFile();
            file.setUploadedSize(data.optLong("upload_id"));
            file.setMd5(data.optString("upload_host"));
            file.setRemotePath(data.optString("path"));
            file.setStartTime(data.optLong("uploaded"));
            result.file = file;
        }
        return result;
    }
}
