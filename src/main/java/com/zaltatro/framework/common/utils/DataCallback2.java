package com.zaltatro.framework.common.utils;

/**
 * Receives one result. Implementations handle it in onResult, or in onCallback, which onResult
 * hands on to. Where a load takes a DataCallback, its data arrives here through onSuccess.
 */
public interface DataCallback2<T> extends DataCallback<T, Void> {

    @Override
    default void onSuccess(T data) {
        onResult(data);
    }

    default void onResult(T result) {
        onCallback(result);
    }

    default void onCallback(T result) {
    }
}
