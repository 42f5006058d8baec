/*
 * Shared helpers for the ad presenter: launching an installed app through its schema URI, and
 * asking the downloader whether an ad's APK is still being fetched.
 */
package com.zaltatro.android.ads.gdt.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.utils.DebugLog;

class BaseAdHelper {



    /**
     * Returns true only when an activity was actually started. Returns false when the schema is
     * empty or when startActivity throws, for example if no app handles the URI.
     */
    protected boolean openSchema(Context context, Info info) {
        if (TextUtils.isEmpty(info.getSchema())) {
            return false;
        }

        boolean opened = true;
        try {
            Uri uri = Uri.parse(info.getSchema());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the intent start from a non-activity context such as an application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.e(e);
            opened = false;
        }
        return opened;
    }

    /**
     * Counts both the downloading and the waiting state as in progress. A null info, or a URL with
     * no download record, gives false.
     */
    protected boolean isDownloading(Info info) {
        if (info == null) {
            return false;
        }
        KGDownloadingInfo downloadingInfo = GdtWebDownloader.getDownloadingInfo(info.getApkUrl());
        if (downloadingInfo != null) {
            DownloadState state = downloadingInfo.getState();
            if (state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                return true;
            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
                return true;
            }
        }
        return false;
    }
}
