/*
 * Common contract for gift renderers: draw a transfer state, report results to a listener, and
 * free resources on release.
 */
package com.zaltatro.android.app.minigame.gift.core.view;

import com.zaltatro.android.app.minigame.gift.core.render.GiftRenderListener;

/**
 * 礼物渲染器接口。
 */
public interface GiftRenderer {

    void render(com.zaltatro.android.app.minigame.gift.data.GiftTransferState giftTransferState);

    void release();

    void setGiftRenderCallBack(GiftRenderListener giftRenderListener);
}
