package com.zaltatro.common.network.handler;

/** Makes the handler for a request URL. */
public final class UrlHandlerFactory {

    private UrlHandlerFactory() {
    }

    public static UrlHandler create(String url) {
        return new UrlHandler(url);
    }
}
