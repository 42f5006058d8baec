package com.zaltatro.android.musiccloud.protocol.upload;

import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/** Closes an upload whose bytes have all been sent and fetches the hash that the server gave the file. */
public class FileHashRequest {
    static final ConfigKey URL_KEY = new ConfigKey("music_cloud_upload_finish_url");

    public static class Result extends UploadProtocol.BaseResult {
        public String hash;
    }

    /** Never null; on status 1 the result carries the server's hash of the file. */
    public Result fetchHash(MusicCloudUploadFile file) {
        Result result = new Result();
        JSONObject body = new JSONObject();
        try {
            body.put("upload_id", file.getUploadedSize());
            body.put("hash", file.getRemotePath());
        } catch (JSONException e) {
            return result;
        }
        JSONObject data = UploadProtocol.post(URL_KEY, "http://musiccloud.example/v1/upload/finish", null,
                UploadProtocol.json(body), result);
        if (data != null) {
            result.hash = data.optString("hash");
        }
        return result;
    }
}
