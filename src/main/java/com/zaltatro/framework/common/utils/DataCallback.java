package com.zaltatro.framework.common.utils;

/**
 * Receives what a load brings: the data, or the error that stopped it.
 */
public interface DataCallback<T, E> {

    void onSuccess(T data);

    /** Loads whose caller doesn't care about failures leave this as it is. */
    default void onError(E error) {
    }
}
