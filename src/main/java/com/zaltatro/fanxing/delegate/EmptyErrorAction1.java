package com.zaltatro.fanxing.delegate;

import rx.functions.Action1;

/** The error handler of a subscription whose failure doesn't matter: it keeps the error from crashing the stream. */
public class EmptyErrorAction1 implements Action1<Throwable> {
    @Override
    public void call(Throwable throwable) {
    }
}
