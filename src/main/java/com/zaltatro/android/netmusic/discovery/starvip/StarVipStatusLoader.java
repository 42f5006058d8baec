package com.zaltatro.android.netmusic.discovery.starvip;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Looks up the signed-in user's star/VIP status (whether the user may upload MVs and the like): the
 * record is kept in {@link #recordCache} under the user id and handed to {@link #onResult} on the
 * main thread, null when the service has none or no user is signed in.
 */
public abstract class StarVipStatusLoader {

    /** The last record looked up for each user id. */
    public static final Map<Long, StarVipApi.StarRecord> recordCache = new ConcurrentHashMap<>();

    public abstract void onResult(StarVipApi.StarRecord starRecord);

    public void load() {
        final long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            onResult(null);
            return;
        }
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, StarVipApi.StarRecord>() {
                    @Override
                    public StarVipApi.StarRecord call(Long id) {
                        StarVipApi.StarRecord record = new StarVipApi().getStarVipStatus(String.valueOf(id)).getRecord(id);
                        if (record != null) {
                            recordCache.put(id, record);
                        }
                        return record;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StarVipApi.StarRecord>() {
                    @Override
                    public void call(StarVipApi.StarRecord record) {
                        onResult(record);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printThrowable(throwable);
                        onResult(null);
                    }
                });
    }
}
