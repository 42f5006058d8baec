package com.zaltatro.android.rx;

import com.zaltatro.common.utils.DebugLog;

import rx.Subscriber;

/**
 * The subscriber of a request's observable whose caller only handles the result (onNext): the
 * end of the stream needs nothing, and a failed request is logged rather than thrown.
 */
public abstract class RequestSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        DebugLog.printException("RequestSubscriber", e);
    }
}
