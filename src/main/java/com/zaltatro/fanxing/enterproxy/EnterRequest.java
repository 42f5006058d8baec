package com.zaltatro.fanxing.enterproxy;

/** A request to enter the live part from a link. */
public class EnterRequest {

    private final String url;

    private EnterRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        /** The request for the link. */
        public EnterRequest fromUrl(String url) {
            return new EnterRequest(url);
        }
    }
}
