package com.zaltatro.android.app.miniapp.main.process.contact.net;

/**
 * The share key of a game (read by Gson): data is the key's link, whose path is the key that a
 * friend pastes into the app.
 */
public class KuKeyEntity {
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
