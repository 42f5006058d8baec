package com.zaltatro.android.app.eq.comment.upload;

import android.text.TextUtils;

/**
 * Reads an upload token into where the file goes and what goes with it: "bucket" or
 * "bucket:authorization". The part after the first ':' is the authorization; without it the
 * uploader asks for one.
 */
public class UploadParamsParser {

    public static class UploadParams {
        /** the file store's bucket */
        public String uploadTarget;
        /** the authorization for the bucket, or null */
        public String uploadExtra;
    }

    public static UploadParams parse(String token) {
        UploadParams params = new UploadParams();
        if (TextUtils.isEmpty(token)) {
            return params;
        }
        int sep = token.indexOf(':');
        if (sep < 0) {
            params.uploadTarget = token;
        } else {
            params.uploadTarget = token.substring(0, sep);
            params.uploadExtra = token.substring(sep + 1);
        }
        return params;
    }
}
