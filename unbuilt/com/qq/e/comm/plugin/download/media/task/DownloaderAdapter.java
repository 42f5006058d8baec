/*
 * Presents one download task behind the Downloader interface and picks a path on every call. When
 * MediaCustomDownloaderUtil.isMediaCustomTask accepts the task, results come from the callback
 * info stored under the task's package name. Otherwise each call goes to the SDK downloader passed
 * in. Missing data on either path yields 0, an empty string or null.
 */
package com.qq.e.comm.plugin.download.media.task;

import com.qq.e.comm.plugin.apk.EaseOutInterpolator;
import com.qq.e.comm.plugin.apk.audioSelectedPos;
import com.qq.e.comm.plugin.download.Downloader;
import com.qq.e.comm.plugin.download.ProgressListener;
import com.qq.e.comm.plugin.apk.download.media.job.MediaCustomDownloadJob;
import com.qq.e.comm.plugin.apk.download.media.util.MediaCustomDownloaderUtil;
import com.qq.e.comm.util.GDTLogger;

import java.util.Map;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * Des: sdk下载任务和媒体自定义下载任务的适配器
 */
@SdkMark(code = 55)
public class DownloaderAdapter implements Downloader {
    /**
     * Can be null; each method then returns its empty value for tasks that are not media tasks.
     */
    private Downloader sdkDownloader;
    private EaseOutInterpolator task;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public DownloaderAdapter(Downloader sdkDownloader, EaseOutInterpolator task) {
        this.sdkDownloader = sdkDownloader;
        this.task = task;
    }

    @Override
    public int getErrorCode() {
        // The error code comes from the latest callback info stored for the task's package; with
        // none stored yet, it reports 0.
        if (MediaCustomDownloaderUtil.isMediaCustomTask(this.task)) {
            if (audioSelectedPos.getInstance().getDownloadingCBInfo(this.task.getPkgName()) != null) {
                int eCode = audioSelectedPos.getInstance().getDownloadingCBInfo(this.task.getPkgName()).errorCode;
                GDTLogger.d("FlowDownloader_Plugin" + "   DownloaderAdapter  getECode in mediaCustomDownloader pkg:" + this.task.getPkgName()
                        + " url:" + this.task.getTargetUrl() + " getECode:" + eCode);
                return eCode;
            } else {
                GDTLogger.e("FlowDownloader_Plugin" + "   DownloaderAdapter  getECode in mediaCustomDownloader getDownloadingCBInfo data is empty");
                return 0;
            }

        } else if (sdkDownloader != null) {
            GDTLogger.d("FlowDownloader_Plugin" + "   DownloaderAdapter  getECode in sdk downloader pkg:" + this.task.getPkgName()
                    + " url:" + this.task.getTargetUrl() + " getECode:" + sdkDownloader.getErrorCode());
            return sdkDownloader.getErrorCode();
        } else {
            GDTLogger.e("FlowDownloader_Plugin" + "   DownloaderAdapter  getECode in sdk downloader ,but downloader is null");
            return 0;
        }
    }

    @Override
    public String getErrorMsg() {
        if (MediaCustomDownloaderUtil.isMediaCustomTask(this.task)) {
            if (audioSelectedPos.getInstance().getDownloadingCBInfo(this.task.getPkgName()) != null) {
                String eMsg = audioSelectedPos.getInstance().getDownloadingCBInfo(this.task.getPkgName()).errorMsg;
                GDTLogger.d("FlowDownloader_Plugin" + "   DownloaderAdapter   pkg:" + this.task.getPkgName() + " url:" + this.task.getTargetUrl() + " getEMsg:" + eMsg);
                return eMsg;
            } else {
                return "";
            }

        }
        if (sdkDownloader != null) {
            return sdkDownloader.getErrorMsg();
        }
        return "";

    }


    @Override
    public boolean doWork() {
        // For a media task this only starts a job and returns true at once, so true means started,
        // not finished. A retry loop such as RetryDownloader wrapped around this adapter stops
        // after one call for such tasks.
        if (MediaCustomDownloaderUtil.isMediaCustomTask(task)) {
            GDTLogger.d("FlowDownloader_Plugin" + "   DownloaderAdapter  downloader doWork : mediaCustom downloader");
            MediaCustomDownloaderUtil.getInstance().start(new MediaCustomDownloadJob(this.task));
            return true;
        }

        if (sdkDownloader != null) {
            GDTLogger.d("FlowDownloader_Plugin" + "   DownloaderAdapter   downloader doWork : sdk downloader");
            return sdkDownloader.doWork();
        }

        return false;
    }

    /**
     * The listener is discarded on both paths and is not passed on to sdkDownloader, so this
     * adapter reports no progress to it.
     */
    @Override
    public void setProgressListener(ProgressListener listener) {

    }

    @Override
    public long getTotalBytes() {
        // For media tasks the size is the totalBytes of the stored callback info, and 0 before any
        // callback has arrived for that package.
        if (MediaCustomDownloaderUtil.isMediaCustomTask(this.task)) {
            if (audioSelectedPos.getInstance().getDownloadingCBInfo(this.task.getPkgName()) != null) {
                return audioSelectedPos.getInstance().getDownloadingCBInfo(this.task.getPkgName()).totalBytes;
            }
            return 0;
        }
        if (sdkDownloader != null) {
            return sdkDownloader.getTotalBytes();
        }
        return 0L;
    }

    @Override
    public long getElapsedTime() {
        // Media tasks report 0 because doWork only starts their job and does not run it.
        if (MediaCustomDownloaderUtil.isMediaCustomTask(task)) {
            return 0;
        }
        if (sdkDownloader != null) {
            return sdkDownloader.getElapsedTime();
        }
        return 0L;
    }

    @Override
    public Map<String, Object> getRetryInfo() {
        // Null for media tasks and when no SDK downloader is set, so callers must handle a null
        // map; RetryDownloader would store it under "core" as it is.
        if (MediaCustomDownloaderUtil.isMediaCustomTask(task)) {
            return null;
        }
        if (sdkDownloader != null) {
            return sdkDownloader.getRetryInfo();
        }
        return null;
    }

}
