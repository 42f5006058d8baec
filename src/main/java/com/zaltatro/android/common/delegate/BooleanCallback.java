package com.zaltatro.android.common.delegate;

import rx.functions.Action1;

/** Hears a yes-or-no answer; subscribed to an observable of Boolean, it hears each value (null as no). */
public interface BooleanCallback extends Action1<Boolean> {

    void returnResult(boolean result);

    @Override
    default void call(Boolean result) {
        returnResult(result != null && result);
    }
}
