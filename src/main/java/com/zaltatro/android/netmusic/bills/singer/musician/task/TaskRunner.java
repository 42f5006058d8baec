/*
 * Runs a musician task check and reports whether a reward was earned. The check first asks
 * TaskTimeStore whether the task type may still be checked today, then queries the server on the
 * io scheduler. The reward decision is passed to a RewardCallback on the main thread. UI types 1
 * to 3 go through getTaskFinishStatus after toTaskType maps them, while type 4 (share) first
 * checks that the shared file belongs to the signed-in musician and then calls getShareTask. A
 * reward is recorded by UI type, so it blocks further checks of that type for the rest of the day.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.task;

import com.zaltatro.android.netmusic.bills.singer.musician.api.MusicianApi;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.MusicianTaskResult;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.authorid.AuthorIdHelper;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TaskRunner {
    /**
     * isShow is true only when a positive reward was granted, and rewardCount then holds the bean
     * amount. Otherwise the values are false and 0.
     */
    public interface RewardCallback {
        void onResult(boolean isShow, int rewardCount);
    }

    /**
     * Emits a single dummy value so that the gate check and the blocking request run on the io
     * thread. The returned Subscription lets the caller cancel before the callback fires.
     */
    public static Subscription runTask(final int type, final Object taskKey, final Object taskKeyExtra, final RewardCallback callback) {
        return Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, MusicianTaskResult>() {
                    @Override
                    public MusicianTaskResult call(String action) {
                        // A null result here is passed on to notifyReward, which turns it into
                        // onResult(false, 0) rather than an error.
                        if (!TaskTimeStore.isTypeAllowed(type)) {
                            return null;
                        }
                        return MusicianApi.getTaskFinishStatus(toTaskType(type), taskKey, taskKeyExtra);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicianTaskResult>() {
                    @Override
                    public void call(MusicianTaskResult result) {
                        notifyReward(type, result, callback);
                    }
                }, new Action1<Throwable>() {
                    // Errors are swallowed, so the callback is never invoked when the request or
                    // the gate check throws.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Claims the share reward only when one of the author ids linked to the file matches the
     * stored musician author id. The path argument receives the source name from TaskTipManager.
     */
    public static Subscription runShareTask(final String hash, final String path, final long mixId, final RewardCallback callback) {
        return Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, MusicianTaskResult>() {
                    @Override
                    public MusicianTaskResult call(String action) {
                        if (!TaskTimeStore.isTypeAllowed(4)) {
                            return null;
                        }
                        // 判断是不是当前对应的音乐人
                        // 查询
                        List<Integer> authorIds = AuthorIdHelper.queryAuthorIdsByFile(hash, path, mixId);
                        boolean isSelf = false;
                        if (!CollectionUtils.isEmpty(authorIds)) {
                            for (int authorId : authorIds) {
                                // The authorId > 0 test keeps an unset id of 0 from matching a
                                // stored id that is also 0.
                                if (authorId > 0 && authorId == PreferenceManager2.getInstance().getMusicianAuthorId()) {
                                    isSelf = true;
                                    break;
                                }
                            }
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("musician_task", "mixId " + mixId + " isSelf " + isSelf);
                        }
                        // A song by someone else yields null, which is reported as onResult(false,
                        // 0) without calling the server.
                        if (!isSelf) {
                            return null;
                        }
                        return MusicianApi.getShareTask();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicianTaskResult>() {
                    @Override
                    public void call(MusicianTaskResult result) {
                        notifyReward(4, result, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Runs on the main thread. With a null callback nothing is reported and no time is recorded,
     * even if a reward was granted.
     */
    private static void notifyReward(int type, MusicianTaskResult result, RewardCallback callback) {
        if (callback != null) {
            if (result != null && result.getStatus() == 1 && result.getData() != null && result.getData().getBean_amount() > 0) {
                // The time is recorded after the callback and under the UI type, not the server
                // type, so it matches the key that isTypeAllowed reads. Checks that earn no reward
                // leave the type open.
                callback.onResult(true, result.getData().getBean_amount());
                // 获得奖励时记录本次任务的时间
                TaskTimeStore.recordTime(type);
            } else {
                callback.onResult(false, 0);
            }
        }
    }

    /**
     * Fires a finish-status request on a background executor and discards its result. It does so
     * only when tasks are enabled and the type has already been rewarded today.
     */
    public static void prefetchTask(final int type, final Object taskKey, final Object taskKeyExtra) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TaskTipManager.isTaskEnabled() && !TaskTimeStore.isTypeAllowed(type)) {
                    MusicianApi.getTaskFinishStatus(toTaskType(type), taskKey, taskKeyExtra);
                }
            }
        });
    }

    /**
     * Maps UI task types to server types: 1→1, 2→4, 3→5, and anything else, including 4, to 0.
     */
    private static int toTaskType(int type) {
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 4;
            case 3:
                return 5;
            default:
                return 0;
        }
    }
}
