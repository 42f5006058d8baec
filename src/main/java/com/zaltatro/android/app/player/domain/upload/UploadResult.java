package com.zaltatro.android.app.player.domain.upload;

/**
 * The answer of an image upload: status 1 on success, else the server's error code and message;
 * data is the number the server gives back for an accepted image.
 */
public class UploadResult {
    public int status;
    public int errorCode;
    public String message;
    public int data;

    public boolean isSuccess() {
        return status == 1;
    }
}
