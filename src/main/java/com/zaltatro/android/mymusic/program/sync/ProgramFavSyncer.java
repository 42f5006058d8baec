/*
 * Runs follow and unfollow requests for programs in the background and starts full follow-list
 * syncs through one lazily created shared instance. For each fav or unfav, an Rx chain makes the
 * network call and updates the local follow table on the io scheduler. It then posts a
 * ProgramEvent on the main thread and may show a tip. Fav and unfav each keep their latest
 * subscription, so a new request of the same kind cancels the pending one. Syncs run a
 * SyncProgramTask, and isSyncing lets callers avoid starting a second sync for the same user.
 */
package com.zaltatro.android.mymusic.program.sync;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.protocol.ProgramFavOperation;
import com.zaltatro.android.mymusic.program.protocol.ProgramUnfavOperation;
import com.zaltatro.android.mymusic.program.entity.FavProgramResponse;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.entity.ProgramTips;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.toast.ProgramToast;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProgramFavSyncer extends BasePresenter {

    private volatile static ProgramFavSyncer instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building one. It depends on the field being
     * volatile so no thread sees a partly constructed instance.
     */
    public static ProgramFavSyncer getInstance() {
        if (instance == null)
            synchronized (ProgramFavSyncer.class) {
                if (instance == null) {
                    instance = new ProgramFavSyncer();
                }
            }
        return instance;
    }

    /**
     * Holds the latest fav chain; it is unsubscribed before a new fav starts, so only the most
     * recent fav delivers its event and tip.
     */
    private Subscription favSubscription;
    private Subscription unfavSubscription;

    private ProgramFavSyncer() {
    }

    /**
     * The most recently started sync task; it is replaced on each startSync, never cleared, and
     * read only by isSyncing.
     */
    private SyncProgramTask syncTask;

    /**
     * A task started for a different user counts as not syncing, so after a login change a new
     * sync can start while the old task is still running.
     */
    public boolean isSyncing() {
        long currentUserId = UserPrefs.getValidUserId();
        return this.syncTask != null && !this.syncTask.isFinished() && this.syncTask.getUserId() == currentUserId;
    }

    /**
     * Does not check isSyncing itself; ProgramFollowSyncMgr.syncUpdate does that before calling.
     * The task runs inside map so it executes on the io scheduler, and the success callback is
     * empty because the task reports through its own events.
     */
    public void startSync() {
        long currentUserId = UserPrefs.getValidUserId();
        this.syncTask = new SyncProgramTask(currentUserId);
        addSubscription(Observable.just(this.syncTask).map(new Func1<SyncProgramTask, Boolean>() {
            @Override
            public Boolean call(SyncProgramTask syncProgramTask) {
                syncProgramTask.run();
                return true;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
                DebugLog.logException(error);
            }
        }));
    }

    public void favProgram(LocalProgram program) {
        favProgramWithToast(program, false);
    }

    public void favProgramWithToast(LocalProgram program, boolean showToast) {
        saveProgram(program, new ProgramTips(showToast, true));
    }

    public void favProgramWithOptions(LocalProgram program, boolean toastSuccess, boolean toastAddTip) {
        saveProgram(program, new ProgramTips(toastSuccess, toastAddTip));
    }

    /**
     * Nothing happens without a valid user. A pending fav is unsubscribed first, so its event and
     * toast are never delivered.
     */
    public void saveProgram(final LocalProgram program, final ProgramTips tips) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        SubscriptionUtils.unsubscribe(favSubscription);

        favSubscription = Observable.just(program)
                .filter(new Func1<LocalProgram, Boolean>() {
                    @Override
                    public Boolean call(LocalProgram program) {
                        // With primaryEnabled, a program already in the local follow table is
                        // dropped here, so no request is sent and no event or tip follows.
                        if (tips.primaryEnabled) {
                            // 二次检查数据库，避免数据重复
                            long userId = UserPrefs.getValidUserId();
                            return !ProgramFollowDb.isFollowing(userId, program.getProgramId());
                        } else {
                            return true;
                        }
                    }
                })
                .map(new Func1<LocalProgram, FavProgramResponse>() {
                    @Override
                    public FavProgramResponse call(LocalProgram program) {
                        FavProgramResponse response =
                                new ProgramFavOperation().follow(program);
                        if (response.isSuccess()) {
                            // The sequence is the current time in epoch seconds, narrowed to int
                            // and widened back, and it is set before ensureFollowed writes the
                            // row. The local table changes only when the server reports success.
                            program.setSequence((long) (int) (System.currentTimeMillis() / 1000));
                            ProgramFollowDb.ensureFollowed(UserPrefs.getValidUserId(), program);
                        }
                        return response;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FavProgramResponse>() {
            @Override
            public void call(FavProgramResponse response) {
                // Posted whether or not the request succeeded; true marks a follow, and
                // subscribers receive the programs from the response.
                EventBus.getDefault().post(
                        new ProgramEvent(true, response.getPrograms()));

                // The follow tip is optional, gated by secondaryEnabled, and reports success or
                // failure.
                if (tips.secondaryEnabled) {
                    ProgramToast.showFollowTip(response.isSuccess(), tips);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
                DebugLog.logException(e);
            }
        });
        addSubscription(favSubscription);
    }

    public void unfavProgram(LocalProgram program) {
        deleteProgram(program, new ProgramTips());
    }

    /**
     * Mirrors saveProgram but has no duplicate filter; the local row is removed only after the
     * server reports success.
     */
    public void deleteProgram(final LocalProgram program, final ProgramTips tips) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        SubscriptionUtils.unsubscribe(unfavSubscription);

        unfavSubscription = Observable.just(program)
                .map(new Func1<LocalProgram, FavProgramResponse>() {
                    @Override
                    public FavProgramResponse call(LocalProgram program) {
                        FavProgramResponse response =
                                new ProgramUnfavOperation().unfollow(program);
                        if (response.isSuccess()) {
                            ProgramFollowDb.unfollowProgram(UserPrefs.getValidUserId(), program.getProgramId());
                        }
                        return response;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FavProgramResponse>() {
            @Override
            public void call(FavProgramResponse response) {
                EventBus.getDefault().post(
                        new ProgramEvent(false, response.getPrograms()));
                // Unlike the fav path, the unfollow tip is always shown, with the success flag and
                // the given tips.
                ProgramToast.showUnfocusTip(response.isSuccess(), tips);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
                DebugLog.logException(e);
            }
        });
        addSubscription(unfavSubscription);
    }

    @Override
    public void release() {
        super.release();
    }
}
