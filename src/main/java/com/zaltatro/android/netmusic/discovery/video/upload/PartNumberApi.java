package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Asks the upload host how far a multipart upload got: the last part it holds and the bytes so far. */
public class PartNumberApi {

    /** The service's answer; status 1 when it arrived. */
    public static class PartNumberResult {
        public int status;
        public int errorCode;
        public int partNumber;
        public int totalLength;

        @Override
        public String toString() {
            return "PartNumberResult{status=" + status + ", errorCode=" + errorCode + ", partNumber=" + partNumber
                    + ", totalLength=" + totalLength + "}";
        }
    }

    /** Null when the video has no upload host yet or no answer came. */
    /** The parts of the video that the videos' bucket holds; null when no answer came. */
    public PartNumberResult queryPartNumber(VideoInfo2 videoInfo) {
        return queryPartNumber(BucketUploadClient.VIDEO_BUCKET, videoInfo);
    }

    public PartNumberResult queryPartNumber(String bucket, VideoInfo2 videoInfo) {
        HttpUrl host = videoInfo.getUploadUrl() == null ? null : HttpUrl.parse(videoInfo.getUploadUrl());
        if (host == null) {
            return null;
        }
        HttpUrl url = host.newBuilder()
                .addQueryParameter("bucket", bucket)
                .addQueryParameter("filename", videoInfo.getFileName())
                .addQueryParameter("upload_id", videoInfo.getUploadId())
                .addQueryParameter("action", "listparts")
                .build();
        JSONObject root = BucketUploadClient.execute(new Request.Builder().url(url).get(), videoInfo.getAuthority());
        if (root == null) {
            return null;
        }
        PartNumberResult result = new PartNumberResult();
        result.status = root.optInt("status");
        result.errorCode = root.optInt("error_code");
        JSONObject data = BucketUploadClient.data(root);
        result.partNumber = data.optInt("part_number");
        result.totalLength = data.optInt("total_length");
        return result;
    }
}
