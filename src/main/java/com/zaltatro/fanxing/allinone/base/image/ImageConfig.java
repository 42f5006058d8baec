package com.zaltatro.fanxing.allinone.base.image;

/**
 * The image engine that RequestManager is configured with: it runs each request that a
 * RequestBuilder builds.
 */
public interface ImageConfig {
    PopupMenuFactory execute(RequestBuilder.RequestState state);
}
