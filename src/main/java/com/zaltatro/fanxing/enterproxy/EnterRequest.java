package com.zaltatro.fanxing.enterproxy;

/** A request to enter the live part: from a link, or from an enter JSON (EnterProxyProtocol). */
public class EnterRequest {

    private final String url;
    private final String json;

    EnterRequest(String url, String json) {
        this.url = url;
        this.json = json;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }

    public static class Builder {
        /** The request for the link. */
        public EnterRequest fromUrl(String url) {
            return new EnterRequest(url, null);
        }
    }
}
