/*
 * Lets a renderer report a finished or failed gift and ask its owner to post a given message after
 * a delay.
 */
package com.zaltatro.android.app.minigame.gift.core.view.suface.render;

import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;

public interface RenderCallback {

    void onRenderResult(int type, GiftTransferState gift);

    void onScheduleNext(GiftTransferState gift, int what, long delay);
}
