/*
 * Empty AnimationListener2 whose callbacks do nothing, plus an extra no-op onError.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core;

public class NoOpListener implements AnimationListener2 {
    @Override
    public void onProgress(int frame, double percent) {

    }

    @Override
    public void onEnd() {

    }

    public void onError(Throwable throwable){

    }

    @Override
    public void onRepeat() {

    }
}
