package com.zaltatro.android.audiobook;

/**
 * A child page of a CategoryPageHost: it reads its arguments, learns its tab index and gets the
 * host's data when it is ready.
 */
public interface PlayerStateCallback<T> {

    void readArguments();

    void setParentIndex(int index);

    void onParentDataReady(T data);
}
