/*
 * Contract for a gift animation renderer core: renderer views are bound and looked up by an
 * integer type, and items are then rendered, checked and released.
 */
package com.zaltatro.android.app.minigame.gift.core.render;

import com.zaltatro.android.app.minigame.gift.core.view.GiftRenderer;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;

/**
 * 礼物渲染核申明
 */
public interface GiftRenderCore {

    void renderGift(GiftTransferState item);

    GiftRenderer getRenderView(int type);

    void bindRenderView(GiftRenderer renderView, int type);

    void release();

    boolean isRendering();

}
