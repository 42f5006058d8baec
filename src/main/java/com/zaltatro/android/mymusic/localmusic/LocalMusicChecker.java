package com.zaltatro.android.mymusic.localmusic;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The checks before local songs go up to the cloud: the page and the network, the cloud's free
 * quota, and the upload queue they join.
 */
public class LocalMusicChecker {

    /** Hears which of the songs may go up, and how many of them replace a cloud copy. */
    public interface CheckCallback {
        void onCheckResult(List<LocalMusic> list, int i);
    }

    private static final LocalMusicChecker INSTANCE = new LocalMusicChecker();

    public static LocalMusicChecker getInstance() {
        return INSTANCE;
    }

    /** The page is still shown and the network is up; a toast or the offline dialog says why not. */
    public boolean checkFragment(DelegateFragment fragment) {
        if (fragment == null || !fragment.isAlive()) {
            return false;
        }
        if (!DisplayUtils.isNetworkConnected(fragment.getContext())) {
            fragment.showToast(R.string.network_unavailable_tip);
            return false;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showOfflineDialog(fragment.getContext());
            return false;
        }
        return true;
    }

    /** As checkFragment, and a user is signed in, whose cloud the songs go to. */
    public boolean checkAvailable(DelegateFragment fragment) {
        return checkFragment(fragment) && UserPrefs.hasValidUser();
    }

    /**
     * Keeps the songs that may go up (files that exist and that the scan lets through); ids are
     * the songs whose cloud copy the upload replaces. The callback runs on the main thread.
     */
    public void checkUploadable(Context context, final List<LocalMusic> musics, final List<Long> ids,
            final CheckCallback callback) {
        rx.Observable.just(musics).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<List<LocalMusic>, List<LocalMusic>>() {
            @Override
            public List<LocalMusic> call(List<LocalMusic> list) {
                List<LocalMusic> result = new ArrayList<LocalMusic>();
                for (LocalMusic music : list) {
                    if (music != null && music.isUploadable()) {
                        result.add(music);
                    }
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<LocalMusic>>() {
            @Override
            public void call(List<LocalMusic> list) {
                callback.onCheckResult(list, ids == null ? 0 : ids.size());
            }
        });
    }

    /** Whether the songs' files together are larger than the cloud's remaining quota. */
    public boolean isQuotaInsufficient(List<LocalMusic> musics) {
        long size = 0;
        for (LocalMusic music : musics) {
            if (music != null) {
                size += music.getFileSize();
            }
        }
        return size > MusicCloudManager.getInstance().getRemainingQuota();
    }

    /** Puts the songs in the upload queue with the page's upload parameters. */
    public void addToUploadQueue(List<LocalMusic> musics, MusicCloudUploadParams params) {
        MusicCloudUploadManager.getInstance().uploadLocalList(musics, params);
    }
}
