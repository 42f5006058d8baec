package com.zaltatro.framework.common.utils;

/**
 * Receives one result. Implementations handle it in onResult, or in onCallback, which onResult
 * hands on to.
 */
public interface DataCallback2<T> {

    default void onResult(T result) {
        onCallback(result);
    }

    default void onCallback(T result) {
    }
}
