package com.zaltatro.ktv.level;

import com.zaltatro.common.utils.DebugLog;

import rx.functions.Action1;

/** The error handler of a sing-module task whose failure needs no answer: it logs the error and keeps it from crashing the stream. */
public class EmptyCallback implements Action1<Throwable> {
    @Override
    public void call(Throwable throwable) {
        DebugLog.e(throwable);
    }
}
