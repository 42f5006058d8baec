package com.zaltatro.android.app.minigame.gift.core.render;

import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;

/**
 * 礼物动画渲染监听
 */
public interface GiftRenderListener {

    /**
     * 资源加载成功
     */
    void onLoadResSuccess(GiftTransferState item);

    /**
     * 资源加载失败
     */
    void onLoadResFail(GiftTransferState item);

    /**
     * 渲染过程中 出现错误
     */
    void onErrorRender(GiftTransferState item);

    /**
     * 渲染过程结束 即将结束渲染
     */
    void onFinishingRender(GiftTransferState item);

    /**
     * 渲染过程结束 渲染已结束
     */
    void onFinishRender(GiftTransferState item);
}
