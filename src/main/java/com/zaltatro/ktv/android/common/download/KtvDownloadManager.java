package com.zaltatro.ktv.android.common.download;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import rx.functions.Action1;

/**
 * The K-song downloads by their key: a new one is started by the karaoke module (for a hash of a
 * kind); one that runs is retried or cancelled in the app's download engine under its key.
 */
public class KtvDownloadManager {

    private static KtvDownloadManager instance;

    private final Context context;

    private KtvDownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized KtvDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new KtvDownloadManager(context);
        }
        return instance;
    }

    /** Downloads the file of the hash of a kind (hashType). */
    public void startDownload(final String hashType, final String hashId) {
        KtvModuleManager.observeModule("KtvDownloadManager#startDownload").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().startDownload(context, hashType, hashId);
            }
        }, new EmptyCallback());
    }

    /** Tries the download under the key again. */
    public void retryDownload(String downloadKey) {
        if (!TextUtils.isEmpty(downloadKey)) {
            DownloadManager2.resumeDownload(downloadKey);
        }
    }

    public void cancelDownload(String downloadKey) {
        if (!TextUtils.isEmpty(downloadKey)) {
            DownloadManager2.cancelDownload(downloadKey);
        }
    }
}
