/*
 * Notifications when the gift area goes idle or a gift is queued.
 */
package com.zaltatro.android.app.minigame.gift.anim;

/**
 * 礼物启动回调
 */


public interface GiftIdleCallback {
    void onIdle();
    void onGiftQueued();
}
