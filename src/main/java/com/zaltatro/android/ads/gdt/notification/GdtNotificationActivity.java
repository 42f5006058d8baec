/*
 * Handles a tap on a download notification by toggling that download. It reads the URL stored in
 * the launch intent and looks up the downloader's current record for it. It then pauses, resumes
 * or restarts the download with a toast, and closes itself one second later.
 */
package com.zaltatro.android.ads.gdt.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

/**
 * 用于点击通知栏时的广告事件
 */
@FragmentId(id = 793441961)
public class GdtNotificationActivity extends DelegateActivity {

    public static String EXTRA_DOWN_URL = "extra_key_down_url";

    private String downUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An absent or empty extra is shown as a toast in debug builds and only logged otherwise.
        downUrl = intent.getStringExtra(EXTRA_DOWN_URL);
        if (TextUtils.isEmpty(downUrl)) {
            if (DebugLog.isDebug) {
                ToastUtils.show(this, "无效的url");
            } else {
                DebugLog.d("GdtNotificationActivity", "无效的url");
            }
        } else {
            handleDownloadUrl(downUrl);
        }

    }

    /**
     * Waiting or downloading is cancelled (paused), stopped is resumed, and failed is started
     * again; succeeded does nothing. If there is no record or no state, only the URL is shown or
     * logged.
     */
    public void handleDownloadUrl(String downUrl) {
        KGDownloadingInfo info = GdtWebDownloader.getDownloadingInfo(downUrl);
        if (info != null && info.getState() != null) {
            DownloadState state = info.getState();

            if (state == DownloadState.FILE_DOWNLOAD_STATE_WAITING || state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                //暂停
                GdtWebDownloader.getInstance().cancel(downUrl);
                ToastUtils.show(this, "已暂停");
            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                //继续
                GdtWebDownloader.getInstance().startDownload(downUrl);
                ToastUtils.show(this, "已恢复下载");
            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {

            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                //重新下载
                GdtWebDownloader.getInstance().startDownload(downUrl);
                ToastUtils.show(this, "正准备重新下载");
            }
        } else {
            if (DebugLog.isDebug) {
                ToastUtils.show(this, "downUrl:" + downUrl);
            } else {
                DebugLog.d("GdtNotificationActivity", "downUrl:" + downUrl);
            }
        }

        //延时关闭
        SafeHandler safeHandler = new SafeHandler();
        // Posted whatever branch ran, so the activity closes about 1000 ms after handling the URL.
        safeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
