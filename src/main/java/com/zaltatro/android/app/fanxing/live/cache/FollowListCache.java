package com.zaltatro.android.app.fanxing.live.cache;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ids of the stars the signed-in user follows, as last loaded; refresh drops them so that the
 * next reader loads them anew.
 */
public class FollowListCache {
    private static final FollowListCache INSTANCE = new FollowListCache();

    private final List<Long> starIds = new ArrayList<>();
    private long refreshedAt;

    public static FollowListCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(List<Long> ids) {
        starIds.clear();
        if (ids != null) {
            starIds.addAll(ids);
        }
    }

    public synchronized List<Long> get() {
        return Collections.unmodifiableList(new ArrayList<>(starIds));
    }

    public synchronized void refresh() {
        starIds.clear();
        refreshedAt = SystemClock.elapsedRealtime();
    }

    /** When refresh last ran (elapsedRealtime); 0 never. */
    public synchronized long getRefreshedAt() {
        return refreshedAt;
    }
}
