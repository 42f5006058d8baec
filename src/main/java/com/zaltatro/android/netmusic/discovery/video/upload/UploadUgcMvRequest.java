package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends one chunk of a user MV to its upload domain: the file's bytes from offset, with state 1 on
 * the last chunk. The service answers how many bytes it holds and, once the file is whole
 * (upload_state 1), the release token to publish it with.
 */
public class UploadUgcMvRequest {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static class UploadUgcMvResult {
        public int status;
        public int errorCode;
        public int uploadedOffset;
        /** 0: more bytes are expected; 1: the file is whole. */
        public int uploadState;
        public String releaseToken;
        /** What the upload task reports of a failed step. */
        public com.zaltatro.common.apm.data.record.ApmRecord netApmData;

        @Override
        public String toString() {
            return "status=" + status + " uploadedOffset=" + uploadedOffset + " uploadState=" + uploadState;
        }
    }

    /** Blocks; null when the chunk couldn't be read or no answer came. */
    public UploadUgcMvResult upload(VideoInfo2 videoInfo, int state, int offset, int size) {
        HttpUrl host = videoInfo.getUploadUrl() == null ? null : HttpUrl.parse(videoInfo.getUploadUrl());
        if (host == null || size < 0) {
            return null;
        }
        byte[] chunk = new byte[size];
        try (RandomAccessFile file = new RandomAccessFile(videoInfo.getDestPath(), "r")) {
            file.seek(offset);
            file.readFully(chunk);
        } catch (IOException | RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
        HttpUrl url = host.newBuilder()
                .addQueryParameter("filename", videoInfo.getFileName())
                .addQueryParameter("offset", String.valueOf(offset))
                .addQueryParameter("state", String.valueOf(state))
                .build();
        JSONObject root = BucketUploadClient.execute(new Request.Builder().url(url)
                .post(RequestBody.create(OCTET_STREAM, chunk)), null);
        if (root == null) {
            return null;
        }
        UploadUgcMvResult result = new UploadUgcMvResult();
        result.status = root.optInt("status");
        result.errorCode = root.optInt("error_code");
        JSONObject data = BucketUploadClient.data(root);
        result.uploadedOffset = data.optInt("offset");
        result.uploadState = data.optInt("upload_state");
        result.releaseToken = data.optString("release_token");
        return result;
    }
}
