/*
 * Wraps a gift state so it can travel as the object of a handler message to the render thread.
 */
package com.zaltatro.android.app.minigame.gift.core.view.suface.render;

import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;

public class RenderMessage {
    public GiftTransferState gift;

    public RenderMessage(GiftTransferState gift) {
        this.gift = gift;
    }
}
