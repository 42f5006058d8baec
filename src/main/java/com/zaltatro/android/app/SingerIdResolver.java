package com.zaltatro.android.app;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Finds the singer id that belongs to a user id, so that a user who is also a singer opens on the
 * singer page. The answer comes from the singers that the logged-in user follows, which keep each
 * singer's own user id; 0 when the user is none of them. The lookup runs off the main thread and
 * the callback gets its answer on the main thread.
 */
public final class SingerIdResolver {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SingerIdResolver() {
    }

    public static void resolveSingerId(AbsFrameworkFragment fragment, final long userId, final Action1<Long> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long singerId = findSingerId(userId);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.call(singerId);
                        }
                    }
                });
            }
        }, "SingerIdResolver").start();
    }

    private static long findSingerId(long userId) {
        long self = UserPrefs.getValidUserId();
        if (userId <= 0 || self <= 0) {
            return 0;
        }
        ArrayList<FollowedSingerInfo> singers = FollowedSingerDb.loadFollowedSingers(self);
        if (singers != null) {
            for (FollowedSingerInfo singer : singers) {
                if (singer != null && singer.getSingerUserId() == userId) {
                    return singer.getSingerId();
                }
            }
        }
        return 0;
    }
}
