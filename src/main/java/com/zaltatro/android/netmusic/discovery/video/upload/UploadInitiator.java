package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Starts a multipart upload of a file into a bucket: the service answers where the parts go (the
 * upload host and id), or, when it already holds the file, its name alone.
 */
public class UploadInitiator {

    /** The service's answer; status 1 when it arrived. */
    public static class InitiateResult {
        public int status;
        public int errorCode;
        public String uploadHost;
        public String uploadId;
        public String fileName;
        /** What the upload task reports of a failed step. */
        public com.zaltatro.common.apm.data.record.ApmRecord netApmData;
    }

    /** Starts the upload of fileName into the videos' bucket; a result of status 0 when no answer came. */
    public InitiateResult initiate(String url, String authorization, String fileName, String fileExtension) {
        InitiateResult result = initiateUpload(BucketUploadClient.VIDEO_BUCKET, url, authorization, fileName, fileExtension, false);
        return result != null ? result : new InitiateResult();
    }

    /** Asks url to start the upload of fileName (of fileExtension) into bucket; null when no answer came. */
    public InitiateResult initiateUpload(String bucket, String url, String authorization, String fileName,
                                         String fileExtension, boolean overwrite) {
        FormBody body = new FormBody.Builder()
                .add("bucket", String.valueOf(bucket))
                .add("filename", String.valueOf(fileName))
                .add("extendname", String.valueOf(fileExtension))
                .add("overwrite", overwrite ? "1" : "0")
                .build();
        Request.Builder request;
        try {
            request = new Request.Builder().url(url).post(body);
        } catch (IllegalArgumentException e) {
            DebugLog.e(e);
            return null;
        }
        JSONObject root = BucketUploadClient.execute(request, authorization);
        if (root == null) {
            return null;
        }
        InitiateResult result = new InitiateResult();
        result.status = root.optInt("status");
        result.errorCode = root.optInt("error_code");
        JSONObject data = BucketUploadClient.data(root);
        result.uploadHost = data.optString("upload_host");
        result.uploadId = data.optString("upload_id");
        result.fileName = data.optString("filename");
        return result;
    }
}
