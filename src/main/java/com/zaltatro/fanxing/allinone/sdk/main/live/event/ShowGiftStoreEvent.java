/*
 * Event object with public mutable fields describing how the gift store should open: which tab,
 * which gift, which target and where the request came from.
 */
package com.zaltatro.fanxing.allinone.sdk.main.live.event;

import com.zaltatro.fanxing.base.entity.BaseEvent;

/**
 * @ClassName: ShowGiftStoreEvent
 */
public class ShowGiftStoreEvent implements BaseEvent {
    /**
     * 是否需要切换到背包tab
     */
    public boolean isSwitchStorageTab;
    /**
     * 下次送礼的礼物Id
     */
    public int switchGiftId;
    /**
     * 是否来自H5的打开指令
     */
    public boolean isFromH5Cmd;
    public boolean showTips;
    public String storageTipText;

    public GiftTarget giftTarget;

    //导航到背包且开启跳过队伍礼物引导
    public boolean isSkipTeamPackGuide = false;

    //礼物赠送来源
    public int giftSendFrom;

    public ShowGiftStoreEvent() {
    }

    /**
     * Sets only the tab switch; every other field keeps its default.
     */
    public ShowGiftStoreEvent(boolean isSwitchStorageTab) {
        this.isSwitchStorageTab = isSwitchStorageTab;
    }
}
