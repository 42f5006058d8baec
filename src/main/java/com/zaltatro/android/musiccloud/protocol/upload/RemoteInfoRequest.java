package com.zaltatro.android.musiccloud.protocol.upload;

import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks how far an earlier upload of the file got, by the upload id and host that its saved record
 * keeps. The answer's record has the bytes the server holds as its start time.
 */
public class RemoteInfoRequest {
    static final ConfigKey URL_KEY = new ConfigKey("music_cloud_upload_info_url");

    public static class Result extends UploadProtocol.BaseResult {
        public MusicCloudUploadFile file;
    }

    /** Never null; on status 1 the result's file carries the upload's id, host and uploaded bytes. */
    public Result query(String spaceInfo, String hash, long uploadId, String uploadHost, String fileName) {
        Result result = new Result();
        JSONObject body = new JSONObject();
        try {
            body.put("space", spaceInfo);
            body.put("hash", hash);
            body.put("upload_id", uploadId);
            body.put("upload_host", uploadHost);
            body.put("name", fileName);
        } catch (JSONException e) {
            return result;
        }
        JSONObject data = UploadProtocol.post(URL_KEY, "http://musiccloud.example/v1/upload/info", null,
                UploadProtocol.json(body), result);
        if (data != null) {
            MusicCloudUploadFile file = new MusicCloudUploadFile();
            file.setRemotePath(hash);
            file.setUploadedSize(uploadId);
            file.setMd5(uploadHost);
            file.setStartTime(data.optLong("uploaded"));
            result.file = file;
        }
        return result;
    }
}
