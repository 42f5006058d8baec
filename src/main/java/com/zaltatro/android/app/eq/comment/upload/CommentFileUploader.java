package com.zaltatro.android.app.eq.comment.upload;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.msgcenter.protocol.FileUploader;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;

import java.io.File;

/**
 * Uploads a local file to a bucket of the file store. Without an authorization one is asked for
 * the bucket first; a missing file, a refused authorization or a failed upload give a result that
 * is not a success.
 */
public class CommentFileUploader {

    public static class Result {
        private boolean success;
        /** the stored file's name */
        public String fileName;
        /** the stored file's address */
        public String url;

        public boolean isSuccess() {
            return success;
        }
    }

    public Result upload(String bucket, String path, String authorization) {
        Result result = new Result();
        if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return result;
        }
        if (TextUtils.isEmpty(authorization)) {
            UploadAuthorizationProtocol.UploadAuthorizationResult r = new UploadAuthorizationProtocol()
                    .requestAuthorization(bucket, "", "POST", 2);
            if (r == null || r.status != 1 || TextUtils.isEmpty(r.authorization)) {
                return result;
            }
            authorization = r.authorization;
        }
        UploadResult2 uploaded = new FileUploader(60 * 1000, 30 * 1000).uploadFile(new File(path), bucket, authorization);
        if (uploaded != null && uploaded.isSuccess()) {
            result.success = true;
            result.fileName = uploaded.getData().getFilename();
            result.url = uploaded.getData().getUrl();
        }
        return result;
    }
}
