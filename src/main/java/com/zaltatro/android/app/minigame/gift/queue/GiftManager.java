/*
 * Contract for drawing gift transfers. Views are bound to integer render types, a transfer is
 * mapped to a type, and the manager can render it, report whether one is on screen, and clear it.
 */
package com.zaltatro.android.app.minigame.gift.queue;

import com.zaltatro.android.app.minigame.gift.core.view.GiftRenderer;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;

public interface GiftManager {

    void bindRenderView(GiftRenderer renderer, int type);

    int getGiftType(GiftTransferState state);

    boolean isValidGiftType(int type);

    boolean isGiftShowing();

    void renderGift(GiftTransferState state);

    void clearGift();
}
