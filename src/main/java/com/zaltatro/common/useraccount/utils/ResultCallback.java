package com.zaltatro.common.useraccount.utils;

/** Receives the outcome of an account step (a phone-binding check, a picked record). */
public interface ResultCallback<T> {
    void onResult(T result);
}
