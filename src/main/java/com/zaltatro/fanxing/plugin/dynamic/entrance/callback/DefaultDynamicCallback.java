/*
 * Base callback whose completion and error hooks do nothing and whose cancel flag, once set, stays
 * set.
 */
package com.zaltatro.fanxing.plugin.dynamic.entrance.callback;

public class DefaultDynamicCallback implements DynamicCallback {
    private volatile boolean cancelled;

    @Override
    public void onComplete() {
    }

    @Override
    public void onError() {
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
