package com.zaltatro.ktv.android.download.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ApkDownloader;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

/**
 * Downloads the K-song app's package for a page that offers it, and installs it once it is in;
 * from names where the offer was made (e.g. 2: the player's sing bar).
 */
public class KtvDownloadHelper {

    /** The source under which the app's package downloads run in the apk downloader. */
    private static final int SOURCE_KTV = 2;
    private static final String FILE_NAME = "ktvapp.apk";

    private final Fragment fragment;
    private int from;

    public KtvDownloadHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    /** Downloads the package at the url; the user hears when it starts and when it fails. */
    public void download(String apkUrl) {
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        final Context context = KGCommonApplication.getContext();
        ApkDownloader.getInstance().startDownload(SOURCE_KTV, FILE_NAME, "", apkUrl, new ApkDownloader.DownloadListener() {
            @Override
            public void onStart(String key) {
                ToastUtils.show(context, "\u5f00\u59cb\u4e0b\u8f7d");
            }

            @Override
            public void onProgress(String key, int percent) {
            }

            @Override
            public void onStop(String key) {
            }

            @Override
            public void onComplete(String key, String filePath) {
                DisplayUtils.installApk(fragment.getActivity() != null ? fragment.getActivity() : context, filePath);
            }

            @Override
            public void onError(String key, int errorCode) {
                ToastUtils.show(context, "\u4e0b\u8f7d\u5931\u8d25");
            }
        });
    }
}
