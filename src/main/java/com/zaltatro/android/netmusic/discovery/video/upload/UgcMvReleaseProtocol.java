package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Publishes an uploaded user MV: a POST of its release token (the video url the chunked upload
 * ended with), title, intro and cover; the service answers
 * {"status":1,"data":{"dynamic_id":n}} or a refusal's title and message. The address comes from the
 * online config.
 */
public class UgcMvReleaseProtocol {
    static final ConfigKey RELEASE_URL = new ConfigKey("ugc.mv_release_url");

    /** status 1 when published; else the refusal to show. */
    public static class UgcMvReleaseResult {
        public int status;
        public int errorCode;
        public String errorTitle;
        public String errorMessage;
        public long dynamicId = -1;
        /** What the upload task reports of a failed step. */
        public ApmRecord netApmData;

        @Override
        public String toString() {
            return "status=" + status + " errorCode=" + errorCode + " dynamicId=" + dynamicId;
        }
    }

    protected ConfigKey getUrlKey() {
        return RELEASE_URL;
    }

    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/mv/release";
    }

    /** Blocks; a result of status 0 when no answer came. */
    public UgcMvReleaseResult release(VideoPostInfo post) {
        FormBody body = new FormBody.Builder()
                .add("userid", String.valueOf(post.getOwnerId()))
                .add("video_url", String.valueOf(post.getVideoUrl()))
                .add("title", String.valueOf(post.getTitle()))
                .add("intro", String.valueOf(post.getIntro()))
                .add("cover", String.valueOf(post.getCoverUrl()))
                .build();
        UgcMvReleaseResult result = new UgcMvReleaseResult();
        JSONObject root = BucketUploadClient.execute(new Request.Builder()
                .url(NetworkUtils.getConfigUrl(getUrlKey(), getDefaultUrl())).post(body), null);
        if (root != null) {
            result.status = root.optInt("status");
            result.errorCode = root.optInt("error_code");
            result.errorTitle = root.optString("error_title", null);
            result.errorMessage = root.optString("error_msg", null);
            result.dynamicId = BucketUploadClient.data(root).optLong("dynamic_id", -1);
        }
        return result;
    }
}
