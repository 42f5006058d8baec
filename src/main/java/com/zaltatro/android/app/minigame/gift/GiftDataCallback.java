/*
 * Callback pair where onGiftProcess maps a GiftTransferInfo to another and onGiftFinish receives a
 * final one.
 */
package com.zaltatro.android.app.minigame.gift;

import com.zaltatro.android.app.minigame.gift.data.GiftTransferInfo;

/**
 * 礼物数据回调
 */
public interface GiftDataCallback {
    GiftTransferInfo onGiftProcess(GiftTransferInfo param);

    void onGiftFinish(GiftTransferInfo param);
}
