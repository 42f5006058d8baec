package com.zaltatro.android.app.player.comment.views;

import android.net.Uri;

/** Uploads the pictures a comment carries, one per uri, and tells how it goes. */
public interface UploadEngine {

    /** How the upload of a picture goes. */
    interface UploadCallback {
        /** Uploaded: the picture's address, its still picture's address, how (0) and the state (1). */
        void onUploadSuccess(Uri originPic, String url, String stillUrl, int method, int status);

        void onUploadFailed(Uri originPic, int errorCode);

        void onUploadStart(Uri originPic, String uploadPic);
    }

    void upload(Uri originPic, UploadCallback callback);

    void cancel(Uri originPic);

    void markUploaded(Uri originPic, String url);

    void onImageSaved(Uri originPic, String copyToAlbum, int orientation, int rotate);
}
