/*
 * Declares the listener that a gift dialog calls to run work through a KTV session callback.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import com.zaltatro.android.app.minigame.gift.GiftSender;

public interface GiftSelectCallbacks {
    interface OnGiftSelectedListener {
        void doWithKtv(GiftSender.KtvSessionCallback callback);
    }
}
