package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Publishes an uploaded video as a moment of the zone: a POST of the post's details (its file's
 * name on the service, title, intro, cover, tags); the service answers
 * {"status":1,"data":{"dynamic_id":n,"video_id":n}}. The address comes from the online config.
 */
public class VideoPublisher {
    static final ConfigKey PUBLISH_URL = new ConfigKey("ugc.video_publish_url");

    /** status 1 when published; dynamicId is the moment's id (-1 without one). */
    public static class PublishResult {
        public int status;
        /** The service's error code, as text and as a number. */
        public String errorCode;
        public int errCode;
        public long dynamicId = -1;
        public long videoId;
        /** What the upload task reports of a failed step. */
        public com.zaltatro.common.apm.data.record.ApmRecord netApmData;

        @Override
        public String toString() {
            return "status=" + status + " errorCode=" + errCode + " dynamicId=" + dynamicId + " videoId=" + videoId;
        }
    }

    protected ConfigKey getUrlKey() {
        return PUBLISH_URL;
    }

    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/video/publish";
    }

    /** Blocks; a result of status 0 when no answer came. */
    public PublishResult publish(VideoPostInfo post) {
        FormBody body = new FormBody.Builder()
                .add("userid", String.valueOf(post.getOwnerId()))
                .add("filename", String.valueOf(post.getFilename()))
                .add("title", String.valueOf(post.getTitle()))
                .add("intro", String.valueOf(post.getIntro()))
                .add("cover", String.valueOf(post.getCoverUrl()))
                .add("duration", String.valueOf(post.getVideoDuration()))
                .add("width", String.valueOf(post.getVideoWidth()))
                .add("height", String.valueOf(post.getVideoHeight()))
                .add("singer_tag", String.valueOf(post.getSingerTag()))
                .add("category_tag", String.valueOf(post.getCategoryTag()))
                .add("custom_tags", String.valueOf(post.getCustomTags()))
                .build();
        PublishResult result = new PublishResult();
        JSONObject root = BucketUploadClient.execute(new Request.Builder()
                .url(NetworkUtils.getConfigUrl(getUrlKey(), getDefaultUrl())).post(body), null);
        if (root != null) {
            result.status = root.optInt("status");
            result.errCode = root.optInt("error_code");
            result.errorCode = String.valueOf(result.errCode);
            JSONObject data = BucketUploadClient.data(root);
            result.dynamicId = data.optLong("dynamic_id", -1);
            result.videoId = data.optLong("video_id");
        }
        return result;
    }
}
