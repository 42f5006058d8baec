/*
 * Contract for a handler that processes a gift resource file, may fill in the item and throws on
 * failure.
 */
package com.zaltatro.android.app.minigame.gift.download;

import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;

/**
 * 不同类型资源处理接口
 *
 */
public interface GiftResourceProcessor {

    void process(String filePath, GiftInfoData data, DownloadResItem item) throws Exception;
}
