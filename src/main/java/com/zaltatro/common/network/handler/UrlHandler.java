package com.zaltatro.common.network.handler;

/**
 * The handler the network layer gets for one request URL, made by {@link UrlHandlerFactory}.
 */
public class UrlHandler {

    private final String url;

    public UrlHandler(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
