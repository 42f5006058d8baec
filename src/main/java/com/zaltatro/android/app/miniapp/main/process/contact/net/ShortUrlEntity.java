package com.zaltatro.android.app.miniapp.main.process.contact.net;

/**
 * A shortened link (read by Gson): data is the short link.
 */
public class ShortUrlEntity {
    private int status;
    private int errcode;
    private String data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getData() {
        return data;
    }
}
