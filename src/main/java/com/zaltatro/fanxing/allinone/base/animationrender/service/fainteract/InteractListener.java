/*
 * Lifecycle callbacks from an interactive animation: start, finishing, finish and error.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract;

public interface InteractListener {
    void onStart();

    void onError(InteractException interactException);

    void onFinish();

    void onFinishing();
}
