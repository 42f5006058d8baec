/*
 * Reports how a supplement download ended to SplashReporter: success sends event 1310111, failure
 * sends 1310112 and cancel sends 1310113. Each callback reads the elapsed time that
 * OrderCacheManager.insertPlayIcon holds under "supplement_download" plus the id of
 * insertPlayIcon. It wraps that time in nested buildParams together with the media flag, url,
 * mvIconView and retry count, then removes the timing entry.
 */
package com.qq.e.comm.plugin.preload.download;

import android.text.TextUtils;

import com.qq.e.comm.plugin.config.MediaType;
import com.qq.e.comm.plugin.network.download.DownloadException;
import com.qq.e.comm.plugin.network.download.DownloadRequest;
import com.qq.e.comm.plugin.tgsplash.cache.DownloadReporter;
import com.qq.e.comm.plugin.tgsplash.cache.OrderCacheManager;
import com.qq.e.comm.plugin.tgsplash.report.SplashReporter;
import com.qq.e.comm.plugin.tgsplash.video.SplashResourceFile;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 物料预加载Reporter
 */
@SdkMark(code = 55)
public class SupplementDownloadReporter extends DownloadReporter {

    /**
     * Attempt count supplied by the creator, passed unchanged into every report this object sends.
     */
    private final int retryCount;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public SupplementDownloadReporter(DownloadRequest request, MediaType songItemContent, String url, String key,
                                      String filePath, boolean cacheable, int retryCount) {
        super(request, songItemContent, url, key, filePath, cacheable);
        this.retryCount = retryCount;
    }

    @Override
    public void onSuccess() {
        // time elapsed since the download was started under this key
        long costTime = OrderCacheManager.insertPlayIcon.getDuration("supplement_download" + insertPlayIcon.getId());
        long downloadLength;
        // The size comes from filePath when one is set, and otherwise from the file resolved by
        // the download url.
        if (TextUtils.isEmpty(filePath)) {
            downloadLength = SplashResourceFile.getFile(songNameView, insertPlayIcon.getUrl()).length();
        } else {
            downloadLength = SplashResourceFile.getFile(songNameView, filePath).length();
        }
        // The media flag is 0 only for MediaType.IMG and 1 for anything else, null included. The
        // size is sent in whole kilobytes by integer division, so 5000 bytes become "4".
        SplashReporter.report(1310111, songNameView,
                SplashReporter.buildParams(SplashReporter.buildParams(costTime, Integer.MIN_VALUE,
                        Integer.MIN_VALUE, 1, songItemContent == MediaType.IMG ? 0 : 1, insertPlayIcon.getUrl(),
                        mvIconView, retryCount, Integer.MIN_VALUE), localIconView,
                        String.valueOf(downloadLength / 1024)));
        // Drops the timing entry after the report so the key does not keep the old start time.
        OrderCacheManager.insertPlayIcon.remove("supplement_download" + insertPlayIcon.getId());
    }

    @Override
    public void onFailure(DownloadException e) {
        long costTime = OrderCacheManager.insertPlayIcon.getDuration("supplement_download" + insertPlayIcon.getId());
        // Uses the same layout as success, but the last inner slot carries the exception's error
        // code and the size field is empty.
        SplashReporter.report(1310112, songNameView,
                SplashReporter.buildParams(SplashReporter.buildParams(costTime, Integer.MIN_VALUE,
                        Integer.MIN_VALUE, 1, songItemContent == MediaType.IMG ? 0 : 1, insertPlayIcon.getUrl(),
                        mvIconView, retryCount, e.getErrorCode()), localIconView, ""));
        OrderCacheManager.insertPlayIcon.remove("supplement_download" + insertPlayIcon.getId());
    }

    @Override
    public void onCancel() {
        long costTime = OrderCacheManager.insertPlayIcon.getDuration("supplement_download" + insertPlayIcon.getId());
        // A cancel reports neither an error code nor a size.
        SplashReporter.report(1310113, songNameView,
                SplashReporter.buildParams(
                        SplashReporter.buildParams(costTime, Integer.MIN_VALUE,
                                Integer.MIN_VALUE, 1, songItemContent == MediaType.IMG ? 0 : 1, insertPlayIcon.getUrl(),
                                mvIconView, retryCount, Integer.MIN_VALUE), localIconView, ""));
        OrderCacheManager.insertPlayIcon.remove("supplement_download" + insertPlayIcon.getId());
    }

}
