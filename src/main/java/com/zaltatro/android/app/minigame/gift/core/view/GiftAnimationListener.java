/*
 * Callbacks fired when a gift animation starts and when it finishes.
 */
package com.zaltatro.android.app.minigame.gift.core.view;

/**
 * 礼物动画开始/结束的回调。
 */
public interface GiftAnimationListener {
    void onGiftStarted();
    void onGiftFinished();
}
