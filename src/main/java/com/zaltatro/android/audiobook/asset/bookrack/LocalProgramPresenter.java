/*
 * Loads the user's saved programs off the main thread, attaches play data from the playlist store,
 * sorts the programs newest first and hands them to the attached view on the main thread.
 * attachView must run before loadPrograms, because the load uses the view for its lifecycle
 * binding, for the first-start wait and for the results. The subscription ends when the fragment's
 * view is destroyed, and any failure reaches the view as a null list. Sync requests go straight to
 * the sync manager.
 */
package com.zaltatro.android.audiobook.asset.bookrack;

import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramFavContract;
import com.zaltatro.android.mymusic.program.sync.ProgramFollowSyncMgr;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LocalProgramPresenter implements ProgramFavContract.ProgramFavPresenter {
    private ProgramFavContract.ProgramFavView view;

    @Override
    public void attachView(ProgramFavContract.ProgramFavView view) {
        this.view = view;
        // Links both ways so the view can call back into this presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void loadPrograms() {
        Observable.create(new Observable.OnSubscribe<List<LocalProgram>>() {
            @Override
            public void call(Subscriber<? super List<LocalProgram>> subscriber) {
                // Runs on the io scheduler, so these database reads stay off the main thread.
                List<LocalProgram> data = ProgramFollowSyncMgr.getInstance().loadLocalPrograms(false);
                List<SongItem2> songItem2List = PlaylistDao.queryList(UserPrefs.getValidUserId(), -1, null);
                fillPlayProgress(data, songItem2List);
                LocalProgramUtils.sortByTime(data);
                // Called on the worker before emitting, so any wait it performs delays delivery
                // without holding the main thread.
                view.waitForFragmentFirstStart();
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(view.getLifecycleProvider().bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LocalProgram>>() {
            @Override
            public void call(List<LocalProgram> localPrograms) {
                view.showPrograms(localPrograms);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A null list tells the view the load failed, as opposed to an empty result.
                view.showPrograms(null);
                DebugLog.e(throwable);
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void updateSync(boolean showProgram) {
        // Passes the inverted flag: showProgram true asks for a sync with false.
        ProgramFollowSyncMgr.getInstance().syncUpdate(!showProgram);
    }

    private void fillPlayProgress(List<LocalProgram> localPrograms, List<SongItem2> items) {
        if (CollectionUtils.isNotEmpty(localPrograms) && CollectionUtils.isNotEmpty(items)) {
            // Indexes the play records by getTotal so each program is matched by id in one lookup;
            // a later record with the same key replaces an earlier one.
            Map<Long, SongItem2> tempMap = new HashMap<>();
            for (SongItem2 item : items) {
                tempMap.put((long) item.getTotal(), item);
            }

            for (LocalProgram item : localPrograms) {
                SongItem2 songItem2 = tempMap.get(item.getId());
                if (songItem2 != null) {
                    // getAddTime is divided by 1000, so 90000 becomes 90; programs without a
                    // matching record keep their duration.
                    item.setDuration(songItem2.getAddTime() / 1000L);
                }
            }
        }
    }

}
