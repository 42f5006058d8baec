package com.zaltatro.framework.loader;

/**
 * Told how loading a player (or another piece that loads on demand) ended: onSuccess with what
 * was loaded, or onFail with the reason.
 */
public interface PlayerStateCallback<T> {
    void onSuccess(T result);

    void onFail(Object errorCode);
}
