package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** Ends a multipart upload whose partCount parts were all sent; the host answers the stored file's name and hash. */
public class UploadCompleter {

    /** The service's answer; status 1 when the file is whole. */
    public static class CompleteResult {
        public int status;
        public int errorCode;
        public String fileName;
        public String fileHash;
        /** What the upload task reports of a failed step. */
        public com.zaltatro.common.apm.data.record.ApmRecord netApmData;

        @Override
        public String toString() {
            return "status=" + status + " errorCode=" + errorCode + " fileName=" + fileName;
        }
    }

    /** Ends the upload of the video's bucket; a result of status 0 when no answer came. */
    public CompleteResult complete(VideoInfo2 videoInfo, int partCount) {
        CompleteResult result = completeToBucket(BucketUploadClient.VIDEO_BUCKET, videoInfo, partCount);
        return result != null ? result : new CompleteResult();
    }

    /** Null when the video has no upload host or no answer came. */
    public CompleteResult completeToBucket(String bucket, VideoInfo2 videoInfo, int partCount) {
        HttpUrl host = videoInfo.getUploadUrl() == null ? null : HttpUrl.parse(videoInfo.getUploadUrl());
        if (host == null) {
            return null;
        }
        HttpUrl url = host.newBuilder()
                .addQueryParameter("bucket", bucket)
                .addQueryParameter("filename", videoInfo.getFileName())
                .addQueryParameter("upload_id", videoInfo.getUploadId())
                .addQueryParameter("action", "complete")
                .build();
        FormBody body = new FormBody.Builder()
                .add("part_count", String.valueOf(partCount))
                .add("md5", String.valueOf(videoInfo.getMd5()))
                .build();
        JSONObject root = BucketUploadClient.execute(new Request.Builder().url(url).post(body), videoInfo.getAuthority());
        if (root == null) {
            return null;
        }
        CompleteResult result = new CompleteResult();
        result.status = root.optInt("status");
        result.errorCode = root.optInt("error_code");
        JSONObject data = BucketUploadClient.data(root);
        result.fileName = data.optString("filename");
        result.fileHash = data.optString("hash");
        return result;
    }
}
