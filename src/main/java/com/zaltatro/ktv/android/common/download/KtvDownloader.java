package com.zaltatro.ktv.android.common.download;

import android.content.Context;

import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import rx.functions.Action1;

/**
 * Downloads the songs the K-song pages sing to: the karaoke module does the download once it has
 * loaded (see KtvModuleManager); how it goes comes back as KtvDownloadInfo events.
 */
public class KtvDownloader {

    private static KtvDownloader instance;

    private final Context context;

    private KtvDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized KtvDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new KtvDownloader(context);
        }
        return instance;
    }

    /** Downloads the song's accompaniment. */
    public void download(final SongInfo song) {
        if (song == null) {
            return;
        }
        KtvModuleManager.observeModule("KtvDownloader#download").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().downloadSong(context, song);
            }
        }, new EmptyCallback());
    }

    /** Downloads the file of the hash under the file name. */
    public void downloadByHash(final String hash, final String fileName) {
        if (hash == null || hash.length() == 0) {
            return;
        }
        KtvModuleManager.observeModule("KtvDownloader#downloadByHash").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().downloadByHash(context, hash, fileName);
            }
        }, new EmptyCallback());
    }
}
