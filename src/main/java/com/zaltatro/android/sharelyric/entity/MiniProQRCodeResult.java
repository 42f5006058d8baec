package com.zaltatro.android.sharelyric.entity;

/**
 * The server's answer to a mini-program QR code request. picbin holds the image as Base64 text,
 * sometimes as a data URI such as "data:image/png;base64,AAA"; callers strip the header.
 */
public class MiniProQRCodeResult {
    private int status;
    private int error_code;
    private String picbin;

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return error_code;
    }

    /** The Base64 image text, or null when the server sent none. */
    public String getPicbin() {
        return picbin;
    }

    public void setPicbin(String picbin) {
        this.picbin = picbin;
    }
}
