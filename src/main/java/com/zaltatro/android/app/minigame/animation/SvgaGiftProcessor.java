/*
 * Turns an unpacked gift folder into an SVGA render config and stores it on the download item.
 * Once that field is set, later readiness checks treat the item as playable; for any other config
 * the item is left untouched.
 */
package com.zaltatro.android.app.minigame.animation;

import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceProcessor;
import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.animationrender.factory.RenderFactory;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;

/**
 * SVGA 礼物资源处理器
 */
public class SvgaGiftProcessor implements GiftResourceProcessor {

    @Override
    public void process(String resFolder, GiftInfoData data, DownloadResItem animInfo) throws Exception {
        // 只处理类型为 18 的资源
        if (data.giftCount != 18) {
            return;
        }

        // RenderFactory inspects the unpacked folder. Any result other than an SVGAConfigModel
        // counts as a failed unpack and is thrown to the caller.
        Object mp4ConfigModel = RenderFactory.processEffect(KGCommonApplication.getContext(), resFolder);
        if (!(mp4ConfigModel instanceof SVGAConfigModel)) {
            throw new Exception("unzip gift error");
        }

        if (DebugLog.isEnabled()) {
            DebugLog.debug("MP4DownloadItemProcessor", "mp4ConfigModel.path:" + ((SVGAConfigModel) mp4ConfigModel).dirPath);
        }
        animInfo.svgaConfig = (SVGAConfigModel) mp4ConfigModel;
    }
}
