package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

/**
 * Asks the music circle's service where the pictures of a new dynamic go: the upload address, the
 * bucket and the prefix of the pictures' addresses once uploaded. Runs synchronously; null when
 * no answer came.
 */
public class UploadConfigProtocol {

    static final String UPLOAD_CONFIG_URL = "http://feedservice.example/v4/upload/config";

    public static class Config {
        @SerializedName("upload_url")
        public String uploadUrl;
        @SerializedName("url_prefix")
        public String urlPrefix;
        public String bucket;
    }

    public static class Response {
        public int status;
        @SerializedName("data")
        public Config config;
    }

    public Response request() {
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        params.put("type", "image");
        MusicZoneParams.appendSign(params, null);
        try {
            c.s<okhttp3.ResponseBody> response = MusicZoneHttp.post(new String[]{UPLOAD_CONFIG_URL}, params, "UploadConfigProtocol").a();
            String body = response.d() == null ? null : response.d().string();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            Response result = new Gson().fromJson(body, Response.class);
            return result != null && result.status == 1 ? result : null;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
