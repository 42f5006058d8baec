package com.zaltatro.fanxing.delegate;

import com.zaltatro.common.utils.DebugLog;

import rx.functions.Action1;

/** The error handler of a subscription that only logs what went wrong; subclasses add their own handling. */
public class SimpleErrorAction1 implements Action1<Throwable> {
    @Override
    public void call(Throwable throwable) {
        DebugLog.e(throwable);
    }
}
