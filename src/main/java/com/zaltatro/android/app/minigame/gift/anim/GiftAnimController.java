/*
 * Contract behind GiftAnimAgent: showGift for the local user's gift, displayGift for incoming
 * messages, setSticky for later gifts, refreshGift to drain the queue, and release to stop.
 */
package com.zaltatro.android.app.minigame.gift.anim;

import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferInfo;

public interface GiftAnimController {

    /**
     * 自定义礼物消息
     */
    public void showGift(final int comboCount, final String name, final int seat, final GiftTransferInfo giftDetail);

    /**
     * 消息队列添加礼物
     */
    public void displayGift(GiftMessage message, boolean fromCollector);

    public void setSticky(boolean sticky);

    public void refreshGift(boolean immediate);

    public void release();
}
