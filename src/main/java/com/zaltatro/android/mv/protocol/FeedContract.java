package com.zaltatro.android.mv.protocol;

/** The body of an MV video answer, as the server sent it; its reader parses it. */
public class FeedContract {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
