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
 * Sends one part of a multipart upload to its upload host: chunkLength bytes of the video's file
 * from offset. The host answers the part it took and the bytes it holds now; error code 10000 means
 * the upload is no longer known, 10001 that the part is out of step.
 */
public class PartUploader {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /** The service's answer; status 1 when it took the part. */
    public static class PartUploadResult {
        public int status;
        public int errorCode;
        public int partNumber;
        public int totalLength;
        /** What the upload task reports of a failed step. */
        public com.zaltatro.common.apm.data.record.ApmRecord netApmData;
    }

    /** Null when the part can't be read or sent, or no answer came. */
    /** Sends a part of the video to the videos' bucket; a result of status 0 when no answer came. */
    public PartUploadResult uploadPart(VideoInfo2 videoInfo, int partNumber, int offset, int chunkLength) {
        PartUploadResult result = uploadPartToBucket(BucketUploadClient.VIDEO_BUCKET, videoInfo, partNumber, offset, chunkLength);
        return result != null ? result : new PartUploadResult();
    }

    public PartUploadResult uploadPartToBucket(String bucket, VideoInfo2 videoInfo, int partNumber, int offset, int chunkLength) {
        HttpUrl host = videoInfo.getUploadUrl() == null ? null : HttpUrl.parse(videoInfo.getUploadUrl());
        if (host == null || chunkLength < 0) {
            return null;
        }
        byte[] chunk = new byte[chunkLength];
        try (RandomAccessFile file = new RandomAccessFile(videoInfo.getDestPath(), "r")) {
            file.seek(offset);
            file.readFully(chunk);
        } catch (IOException | RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
        HttpUrl url = host.newBuilder()
                .addQueryParameter("bucket", bucket)
                .addQueryParameter("filename", videoInfo.getFileName())
                .addQueryParameter("upload_id", videoInfo.getUploadId())
                .addQueryParameter("part_number", String.valueOf(partNumber))
                .build();
        Request.Builder request = new Request.Builder().url(url).put(RequestBody.create(OCTET_STREAM, chunk));
        JSONObject root = BucketUploadClient.execute(request, videoInfo.getAuthority());
        if (root == null) {
            return null;
        }
        PartUploadResult result = new PartUploadResult();
        result.status = root.optInt("status");
        result.errorCode = root.optInt("error_code");
        JSONObject data = BucketUploadClient.data(root);
        result.partNumber = data.optInt("part_number");
        result.totalLength = data.optInt("total_length");
        return result;
    }
}
