package com.zaltatro.android.musiccloud.protocol.upload;

import com.zaltatro.common.config.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first step of an upload: the server is told the file's hash and hands out the space the
 * upload goes to, which the later steps name.
 */
public class UploadPrepareRequest {
    static final ConfigKey URL_KEY = new ConfigKey("music_cloud_upload_prepare_url");

    public static class Result extends UploadProtocol.BaseResult {
        public String spaceInfo;
    }

    /** Never null; status 1 when the server took the upload. */
    public Result prepare(String hash) {
        Result result = new Result();
        JSONObject body = new JSONObject();
        try {
            body.put("hash", hash);
        } catch (JSONException e) {
            return result;
        }
        JSONObject data = UploadProtocol.post(URL_KEY, "http://musiccloud.example/v1/upload/prepare", null,
                UploadProtocol.json(body), result);
        if (data != null) {
            result.spaceInfo = data.optString("space");
        }
        return result;
    }
}
