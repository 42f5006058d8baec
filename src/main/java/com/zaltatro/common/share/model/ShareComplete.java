package com.zaltatro.common.share.model;

/** A QQ share that went through, with the client's answer. */
public class ShareComplete {
    private final Object response;

    public ShareComplete(Object response) {
        this.response = response;
    }

    public Object getResponse() {
        return response;
    }
}
