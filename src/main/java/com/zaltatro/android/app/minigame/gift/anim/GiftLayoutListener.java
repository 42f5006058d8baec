package com.zaltatro.android.app.minigame.gift.anim;

import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.app.minigame.gift.widget.GiftFrameLayout;

/**
 * 礼物区域控制
 */


public interface GiftLayoutListener {
    //FrameLayout初始化
    void onLayoutReady(GiftFrameLayout frameLayout);
    //当前view从正常队列移除
    void onDismissed();
    //礼物就绪后复位view
    void onGiftReady(GiftTransferState state);
}
