/*
 * Click handler shared by a download row's buttons. Each view carries its DownloadTask as its tag,
 * and the view id picks the outer fragment's action: detail, share, MV or delete. The favourite
 * button instead starts an RxJava chain. DownloadManagerFragment$36$3 loads the song and playlist
 * on the IO scheduler, DownloadManagerFragment$36$1 acts on the main thread, and
 * DownloadManagerFragment$36$2 ignores errors.
 */
package com.zaltatro.android.download;

import android.view.View;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class DownloadManagerFragment$36 implements View.OnClickListener {
    final DownloadManagerFragment this$0;

    DownloadManagerFragment$36(DownloadManagerFragment downloadManagerFragment) {
        this.this$0 = downloadManagerFragment;
    }

    @Override
    public void onClick(View view) {
        // Errors from click tracking are swallowed so that they never stop the action.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable unused) {
        }
        handleClick(view);
    }

    public void handleClick(View view) {
        DownloadTask downloadTask = (DownloadTask) view.getTag();
        // A view without a task tag does nothing.
        if (downloadTask == null) {
            return;
        }
        switch (view.getId()) {
            // Both ids open the same detail view.
            case R.id.ku:
            case com.zaltatro.common.R.id.btn_comment_count:
                this.this$0.openDetail(downloadTask);
                return;
            case com.zaltatro.common.R.id.btn_share:
                this.this$0.shareTask(downloadTask);
                return;
            case com.zaltatro.common.R.id.btn_mv:
                this.this$0.openMv(downloadTask);
                return;
            case com.zaltatro.common.R.id.btn_fav:
                boolean isAnimView = view instanceof ScaleAnimatorImageView;
                // hasFav is read at click time and only from a ScaleAnimatorImageView. For any
                // other view, checkFav is false.
                boolean checkFav = isAnimView && ((ScaleAnimatorImageView) view).hasFav;
                // load the song and the favourite playlist off the main thread, then update the button
                Observable.just("").subscribeOn(Schedulers.io()).map(new DownloadManagerFragment$36$3(this, downloadTask))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DownloadManagerFragment$36$1(this, checkFav, view, isAnimView),
                                new DownloadManagerFragment$36$2(this));
                return;
            case R.id.ky:
                this.this$0.deleteTask(downloadTask);
                return;
            default:
                return;
        }
    }

    /**
     * Carries the song and the playlist from the IO-thread map step to the main-thread subscriber.
     */
    class MusicPlaylistPair {
        Playlist playlist;
        KGMusic music;

        MusicPlaylistPair() {
        }
    }
}
