package com.zaltatro.fanxing.delegate;

import com.zaltatro.common.utils.DebugLog;

import rx.Subscriber;

/** A subscriber that does nothing with the items and logs an error; subclasses override what they use. */
public class EmptySubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        DebugLog.e(e);
    }

    @Override
    public void onNext(T t) {
    }
}
