package com.zaltatro.android.audiobook.sync;

import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Brings the purchases of one audio album into the local fee records after a purchase: it reads
 * the album's programs with their pay state, page by page, and stores those that are bought.
 */
public class AlbumSyncRequest {

    private static final String TAG = "AlbumSyncRequest";
    private static final int PAGE_SIZE = 100;

    private final int albumId;

    public AlbumSyncRequest(int albumId) {
        this.albumId = albumId;
    }

    /** Starts reading from the first page, off the main thread. */
    public void execute() {
        requestPage(1, 0);
    }

    private void requestPage(final int page, final int readBefore) {
        AudioBookApi.getSelectListPayInfo(albumId, page, PAGE_SIZE, 0)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<AudioBookSelectListPayInfoEntity>() {
                    @Override
                    public void call(AudioBookSelectListPayInfoEntity entity) {
                        if (entity == null || entity.getStatus() != 1 || entity.getData() == null
                                || !CollectionUtils.isNotEmpty(entity.getData().getList())) {
                            return;
                        }
                        AudioBookLocalFeeUtils.insertSelectListPrograms(entity);
                        int read = readBefore + entity.getData().getList().size();
                        if (read < entity.getData().getTotal()) {
                            requestPage(page + 1, read);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(TAG, "album " + albumId + " page " + page + ": " + throwable);
                    }
                });
    }
}
