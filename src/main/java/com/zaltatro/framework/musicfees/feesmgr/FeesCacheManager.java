package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache;

/** Starts the fee cache with the main screen (its records read off the main thread) and empties it when the screen goes. */
public class FeesCacheManager {

    private static final FeesCacheManager instance = new FeesCacheManager();

    public static FeesCacheManager getInstance() {
        return instance;
    }

    public void init() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeesCache.getInstance().load();
            }
        });
    }

    public void clear() {
        FeesCache.getInstance().clear();
    }
}
