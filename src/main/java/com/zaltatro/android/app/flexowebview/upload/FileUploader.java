/*
 * Uploads a file for a token: the token is parsed into an upload target and extra data, which go
 * with the file's path to CommentFileUploader, and its result is returned.
 */
package com.zaltatro.android.app.flexowebview.upload;

import com.zaltatro.android.app.eq.comment.upload.CommentFileUploader;
import com.zaltatro.android.app.eq.comment.upload.UploadParamsParser;

import java.io.File;

public class FileUploader {

    private File file;

    public CommentFileUploader.Result uploadFile(File file, String token) {
        this.file = file;
        UploadParamsParser.UploadParams result = UploadParamsParser.parse(token);
        return new CommentFileUploader().upload(result.uploadTarget, this.file.getPath(), result.uploadExtra);
    }
}
