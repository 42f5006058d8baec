/*
 * Abstract callback set for gift traffic: raw typed results, parsed messages, gift-received
 * notifications carrying a GiftDataCallback, and reset events.
 */
package com.zaltatro.android.app.minigame.gift;

public abstract class GiftListener {
    /**
     * 收到数据工具回调
     */
    public abstract void onResult(String type, String data);

    /**
     * 解析数据回调
     */
    public abstract void onMessage(String message);

    /**
     * 礼物接收回调
     */
    public abstract void onGiftEvent(GiftDataCallback listener);

    /**
     * 重启事件
     */
    public abstract void onReset();
}
