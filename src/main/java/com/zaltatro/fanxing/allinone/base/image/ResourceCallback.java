package com.zaltatro.fanxing.allinone.base.image;

/**
 * Receives the result of an image request: the class it wants the image as, and the start and failure of the load.
 */
public interface ResourceCallback<T> {
    Class<T> getResultClass();

    void onStart();

    void onError(boolean final_);
}
