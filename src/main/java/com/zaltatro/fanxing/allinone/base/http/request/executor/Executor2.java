package com.zaltatro.fanxing.allinone.base.http.request.executor;

/** Runs an asynchronous request's work off the calling thread; a higher priority runs sooner. */
public interface Executor2 {

    void execute(Runnable task, int priority);
}
