/*
 * Contract for learning how dynamic code loading ends, and for cancelling it.
 */
package com.zaltatro.fanxing.plugin.dynamic.entrance.callback;

/**
 * 加载动态代码的回调
 */
public interface DynamicCallback {

    public void onComplete();

    public void onError();

    public boolean isCancelled();

    public void cancel();
}
