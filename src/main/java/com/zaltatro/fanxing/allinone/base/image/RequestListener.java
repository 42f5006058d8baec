package com.zaltatro.fanxing.allinone.base.image;

/**
 * Told of each image request as it is built, before the engine runs it; registered with RequestManager.addListener.
 */
public interface RequestListener {
    void onRequest(RequestBuilder builder);
}
