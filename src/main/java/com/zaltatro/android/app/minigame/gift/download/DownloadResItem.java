/*
 * Describes one downloadable animation package: its URL, the local path and the mode set after
 * unpacking, plus optional SVGA or MP4 configs. The readiness checks combine resMode with a path
 * or config. Equality and hashing use resId alone, so items with the same id collapse in sets and
 * maps.
 */
package com.zaltatro.android.app.minigame.gift.download;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.fanxing.allinone.watch.gift.core.view.mp4.MP4ConfigModel;

public class DownloadResItem {
    public int resId;//资源id 唯一值，用来区分不同资源
    public int resType;
    public String resName;//资源包名称
    public String resUrl;//资源包的下载链接
    public long updateTime;//资源包更新时间
    public String resPath;//资源下载后的路径
    /**
     * Starts at -1, so none of the mode checks below pass until GiftResourceLoader sets it from
     * the package config.
     */
    public int resMode = -1;
    public int operateId;
    public int resVersion;
    public int resStatus;

    public SVGAConfigModel svgaConfig;
    public MP4ConfigModel mp4Config;

    /**
     * Delegates to isMp4Ready, so it is true only for a ready MP4 item (mode 19) and never for an
     * SVGA one.
     */
    public boolean isMp4OrSvga() {
        return isMp4Ready();
    }

    public boolean hasPath() {
        return !TextUtils.isEmpty(resPath);
    }

    /**
     * Mode 1 with a non-empty resPath; separate from the mode 19 checks below.
     */
    public boolean isReadyMp4() {
        return resMode == 1 && hasPath();
    }

    /** True while the downloader still fetches this item's package. */
    public boolean isDownloading() {
        // Asks the downloader singleton whether this URL's hash key is still registered as
        // pending.
        return !TextUtils.isEmpty(resUrl) && GiftResourceDownloader.getInstance().isDownloading(resUrl);
    }

    public boolean isMp4Ready() {
        // Needs mode 19 and a config path. An item with mode 19 but no mp4Config is of MP4 type
        // yet not ready.
        return resMode == 19 && mp4Config != null && !TextUtils.isEmpty(mp4Config.path);
    }

    public boolean isSvgaReady() {
        return resMode == 18 && svgaConfig != null && !TextUtils.isEmpty(svgaConfig.dirPath);
    }

    public boolean isMp4Type() {
        return resMode == 19;
    }

    /**
     * Compares resId only, matching hashCode, so two items with the same id but different URLs are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadResItem && ((DownloadResItem)o).resId == resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }

    @Override
    public String toString() {
        return "DownloadResItem{" +
                "resId=" + resId +
                ", operateId=" + operateId +
                ", resName='" + resName + '\'' +
                ", resUrl='" + resUrl + '\'' +
                ", updateTime=" + updateTime +
                ", animDirPath='" + resPath + '\'' +
                ", animationType=" + resMode +
                "', resType = " + resType +
                '}';
    }
}
