package com.zaltatro.framework.common.utils;

/**
 * Receives one result, or the error that stopped it. Implementations handle the result in the one
 * of onResult, handleResult, onData or onCallback that they override: onSuccess hands on to
 * onResult, and each of these to the next. An error reaches onError, which hands on to onFailure.
 */
public interface DataCallback2<T, E> extends DataCallback<T, E> {

    @Override
    default void onSuccess(T data) {
        onResult(data);
    }

    default void onResult(T result) {
        handleResult(result);
    }

    default void handleResult(T result) {
        onData(result);
    }

    default void onData(T data) {
        onCallback(data);
    }

    default void onCallback(T result) {
    }

    @Override
    default void onError(E error) {
        onFailure(error);
    }

    default void onFailure(E error) {
    }
}
