package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache;
import com.zaltatro.framework.musicfees.feesmgr.cache.expiration.FeeCacheExpirationColumns;

/**
 * Keeps the fee cache current: the records of songs whose fee state was stored more than a day
 * ago are dropped, so that their state is asked for again, and the cache is read anew.
 */
public class FeesSyncManager {

    /** How long a stored fee state holds. */
    public static final long MAX_AGE_MILLIS = 24L * 60 * 60 * 1000;

    private static final FeesSyncManager instance = new FeesSyncManager();

    public static FeesSyncManager getInstance() {
        return instance;
    }

    public void sync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long oldest = System.currentTimeMillis() - MAX_AGE_MILLIS;
                try {
                    KGCommonApplication.getContext().getContentResolver().delete(
                            FeeCacheExpirationColumns.expirationTableUri, "create_time < ?",
                            new String[]{String.valueOf(oldest)});
                } catch (Exception e) {
                    DebugLog.e(e);
                }
                FeesCache.getInstance().load();
            }
        });
    }
}
