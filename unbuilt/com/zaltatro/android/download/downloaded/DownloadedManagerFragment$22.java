/*
 * Handles taps on per-task controls. Each tap first goes to DataCollector, with any failure
 * swallowed; handleClick then reads the DownloadTask from the view's tag and routes on the view id
 * to a fragment method for comments, download, MV page or share. The favorite button instead
 * starts an rx chain: DownloadedManagerFragment$22$3 maps an empty string into FavoriteParams on
 * the io scheduler, the result is delivered on the main thread to DownloadedManagerFragment$22$1
 * together with the button's state, and DownloadedManagerFragment$22$2 receives any error.
 */
package com.zaltatro.android.download.downloaded;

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

class DownloadedManagerFragment$22
    implements android.view.View.OnClickListener
{

    final DownloadedManagerFragment this$0;

    public void handleClick(View view)
    {
        DownloadTask downloadtask = (DownloadTask)view.getTag();
        // Views without a task tag are ignored, so every handled control must carry its task as
        // its tag.
        if (downloadtask == null)
        {
            return;
        }
        switch (view.getId())
        {
        default:
            return;

        case R.id.ku:
        // Both ids open the comment page for the task.
        case com.zaltatro.common.R.id.btn_comment_count:
            this$0.openComment(downloadtask);
            return;

        case R.id.ky:
            this$0.downloadItem(downloadtask);
            return;

        case com.zaltatro.common.R.id.btn_fav:
            boolean flag;
            boolean flag1;
            // Only a ScaleAnimatorImageView supplies hasFav; flag records whether the view is that
            // type, and any other view reports false for both.
            if (view instanceof ScaleAnimatorImageView)
            {
                flag = true;
                flag1 = ((ScaleAnimatorImageView) (view)).hasFav;
            } else
            {
                flag = false;
                flag1 = false;
            }
            Observable.just("").subscribeOn(Schedulers.io()).map(new DownloadedManagerFragment$22$3(this, downloadtask)).observeOn(AndroidSchedulers.mainThread()).subscribe(new DownloadedManagerFragment$22$1(this, flag1, view, flag), new DownloadedManagerFragment$22$2(this));
            return;

        case com.zaltatro.common.R.id.btn_mv:
            this$0.openMvPage(downloadtask);
            return;

        case com.zaltatro.common.R.id.btn_share:
            this$0.shareMusic(downloadtask);
            return;
        }
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable throwable) { }
        handleClick(view);
    }

    DownloadedManagerFragment$22(DownloadedManagerFragment downloadedmanagerfragment)
    {
        this$0 = downloadedmanagerfragment;
    }

    /**
     * Result of the io mapping step, carried to the main-thread subscriber.
     */
    class FavoriteParams
    {
        Playlist playlist;
        KGMusic music;
    }

}
