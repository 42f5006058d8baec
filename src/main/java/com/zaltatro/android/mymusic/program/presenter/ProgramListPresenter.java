/*
 * Loads the local program list on an IO thread, keeps a copy in programs, and passes it to the
 * bound view on the main thread. It tracks progress in loadState. Add and remove events later
 * change that same copy in place, and getPlaylists turns it into Playlist rows for display.
 * bindView or attachView must come before loadPrograms or onProgramEvent, because both call the
 * view. release empties the copy and stops both the load and the sync.
 */
package com.zaltatro.android.mymusic.program.presenter;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.sync.ProgramFollowSyncMgr;
import com.zaltatro.android.mymusic.program.toast.ProgramLocalSorter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProgramListPresenter implements ProgramContract.ProgramPresenterApi {

    /**
     * The presenter's own copy of the programs. It is replaced on each successful load and edited
     * in place by onProgramEvent.
     */
    private List<LocalProgram> programs = new ArrayList<>();
    ProgramContract.ProgramView view;

    private Subscription subscription;
    /**
     * 加载状态
     */
    ProgramLoadState loadState = new ProgramLoadState();

    /**
     * One header entry reused by every buildPlaylists call. Its album id is set to -1 once here,
     * and its song count is overwritten on each build.
     */
    private LocalProgram currentProgram = new LocalProgram();

    public ProgramListPresenter() {
        currentProgram.setAlbumId(-1L);
    }


    @Override
    public void loadPrograms() {
        // Marks the load as in progress. It becomes 3 on success and 2 on error.
        loadState.setState(1);
        // Drops any earlier load still running, so only the latest result reaches the view.
        SubscriptionUtils.unsubscribe(subscription);
        subscription = Observable.create(
                new Observable.OnSubscribe<List<LocalProgram>>() {
                    @Override
                    public void call(Subscriber<? super List<LocalProgram>> subscriber) {
                        List<LocalProgram> list = ProgramFollowSyncMgr.getInstance().getLocalPrograms();
                        // Runs on the IO thread after the list is read and before it is emitted,
                        // so the result is delivered only once this call returns.
                        view.waitForFragmentFirstStart();
                        subscriber.onNext(list);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LocalProgram>>() {

            @Override
            public void call(List<LocalProgram> list) {
                onSuccess(list);
            }

            public void onSuccess(List<LocalProgram> list) {
                loadState.setState(3);
                // The copy must be replaced before the view is shown, so that later getPlaylists
                // and onProgramEvent calls work on this list.
                replacePrograms(list);
                view.showPrograms(list);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }


            public void onError(Throwable throwable) {
                // Only the state changes on error. The view is not told, and the previous programs
                // stay as they were.
                loadState.setState(2);
            }
        });
    }

    @Override
    public void onProgramEvent(ProgramEvent event) {
        if (event.isAdd) {
            // ProgramLocalSorter edits programs in place, and the view is then redrawn from that
            // same list.
            ProgramLocalSorter.addPrograms(programs, event.programs);
        } else {
            ProgramLocalSorter.removePrograms(programs,event.programs);
        }
        view.showPrograms(programs);
    }

    @Override
    public List<Playlist> getPlaylists(boolean isHiddenSync) {
        return buildPlaylists(programs, isHiddenSync);
    }

    @Override
    public void setProgramTipHidden(boolean hide) {
        // Passes the inverse on: hiding the tip turns the sync update off.
        ProgramFollowSyncMgr.getInstance().syncUpdate(!hide);
    }

    @Override
    public ProgramLoadState getLoadState() {
        return loadState;
    }

    public void bindView(ProgramContract.ProgramView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void attachView(BaseView mvpView) {
        bindView((ProgramContract.ProgramView) mvpView);
    }

    @Override
    public void release() {
        // Clearing the list means getPlaylists returns an empty list until the next load.
        programs.clear();
        SubscriptionUtils.unsubscribe(subscription);
        ProgramFollowSyncMgr.getInstance().cancelSync();
    }

    private Playlist createPlaylist(LocalProgram program, int listId) {
        Playlist playlist = new Playlist();
        playlist.setListId(listId);
        playlist.setListType(-1);
        playlist.setPayload(program);
        return playlist;
    }

    private List<Playlist> toPlaylists(List<LocalProgram> programs) {
        if (!CollectionUtils.isNotEmpty(programs)) {
            // Returns null for an empty input. buildPlaylists never reaches this case, because it
            // returns earlier on an empty list.
            return null;
        }
        List<Playlist> playlists = new ArrayList<>();
        for (LocalProgram program : programs) {
            playlists.add(createPlaylist(program, -6));
        }
        return playlists;
    }

    private List<Playlist> buildPlaylists(List<LocalProgram> programs, boolean needProgram) {
        List<Playlist> result = new ArrayList<>();
        // No programs gives an empty list, with no header entry.
        if (!CollectionUtils.isNotEmpty(programs)) {
            return result;
        }
        // The header carries the program count. With 3 programs and needProgram true the result is
        // 4 rows: the header (list id -5, song count 3) followed by three program rows with list
        // id -6.
        this.currentProgram.setSongCount(programs.size());
        Playlist playlist = createPlaylist(this.currentProgram, -5);
        if (needProgram) {
            List<Playlist> playlists = toPlaylists(programs);
            // The header goes at index 0, ahead of the per-program rows.
            playlists.add(0, playlist);
            return playlists;
        } else {
            result.add(0, playlist);
            return result;
        }
    }

    private void replacePrograms(List<LocalProgram> newPrograms) {
        programs.clear();
        // A null or empty load leaves the copy empty, not null.
        if (CollectionUtils.isNotEmpty(newPrograms)) {
            programs.addAll(newPrograms);
        }
    }
}
