package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Asks for the right to upload a file into a bucket: the service answers the upload domain, the
 * signature the upload's requests carry, and the address the file will be downloaded from:
 * {"status":1,"data":{"upload_domain":..,"sign":..,"download_url":..}}.
 */
public class UploadAuthApi {
    static final ConfigKey AUTH_URL = new ConfigKey("ugc.upload_auth_url");

    public static class AuthResult2 {
        public int status;
        public String uploadDomain;
        public String sign;
        public String downloadUrl;
        /** What the upload task reports of a failed step. */
        public ApmRecord apmResponse;
    }

    /** Blocks; a result of status 0 when no answer came. */
    public static AuthResult2 requestAuth(String bucket, String fileName) {
        AuthResult2 result = new AuthResult2();
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigUrl(AUTH_URL, "http://ugc.service.example/v1/upload/auth"));
        if (base == null) {
            return result;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("bucket", bucket)
                .addQueryParameter("filename", String.valueOf(fileName)).build();
        JSONObject root = BucketUploadClient.execute(new Request.Builder().url(url), null);
        if (root != null) {
            result.status = root.optInt("status");
            JSONObject data = BucketUploadClient.data(root);
            result.uploadDomain = data.optString("upload_domain");
            result.sign = data.optString("sign");
            result.downloadUrl = data.optString("download_url");
        }
        return result;
    }
}
