/*
 * Single-method callback that receives a GiftFrameLayout through onFrameReady.
 */
package com.zaltatro.android.app.minigame.gift;

import com.zaltatro.android.app.minigame.gift.widget.GiftFrameLayout;

/**
 * 礼物帧布局回调
 */
public interface GiftFrameCallback {
    void onFrameReady(GiftFrameLayout param);
}
