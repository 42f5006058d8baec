/*
 * Turns a gift effect file at the given path into an MP4ConfigModel and stores it on the download
 * item. Only gift count 19 is handled; any other count returns with no change, and data must be
 * non-null. RenderFactory.processEffect does the parsing. A result that is not an MP4ConfigModel
 * throws and leaves item.mp4Config as it was.
 */
package com.zaltatro.android.app.minigame.gift.download;

import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.animationrender.factory.RenderFactory;
import com.zaltatro.fanxing.allinone.watch.gift.core.view.mp4.MP4ConfigModel;

public class Mp4ResourceProcessor implements GiftResourceProcessor {

    @Override
    public void process(String filePath, GiftInfoData data, DownloadResItem item) throws Exception {
        if (data.giftCount != 19) return;
        Object object = RenderFactory.processEffect(KGCommonApplication.getContext(), filePath);
        if (!(object instanceof MP4ConfigModel)) {
            throw new Exception("unzip gift error");
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("MP4DownloadItemProcessor", "mp4ConfigModel.path:" + ((MP4ConfigModel) object).path);
        }
        item.mp4Config = (MP4ConfigModel) object;
    }
}
