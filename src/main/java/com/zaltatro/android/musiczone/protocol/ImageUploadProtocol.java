package com.zaltatro.android.musiczone.protocol;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.protocol.ImageUploader;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;
import com.zaltatro.common.msgcenter.entity.UploadResult2;

/**
 * Uploads a picture to a bucket of the file store: it asks for the upload's authorization, then
 * sends the file, as the chat's pictures are sent. The answer is the stored file's key (its name,
 * else its hash), from which the picture's address is built; null when either step failed.
 */
public class ImageUploadProtocol {

    /** Runs on the caller's thread (a worker thread): both requests are synchronous. */
    public String upload(String path, String bucket) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        UploadAuthorizationProtocol.UploadAuthorizationResult auth =
                new UploadAuthorizationProtocol().requestAuthorization(bucket, "", "POST", 2);
        if (auth == null || auth.status != 1 || TextUtils.isEmpty(auth.authorization)) {
            return null;
        }
        UploadResult2 result = new ImageUploader(60 * 1000, 30 * 1000).uploadFilePath(path, bucket, auth.authorization);
        if (result == null || !result.isSuccess() || result.getData() == null) {
            return null;
        }
        String name = result.getData().getFilename();
        return TextUtils.isEmpty(name) ? result.getData().getHash() : name;
    }
}
