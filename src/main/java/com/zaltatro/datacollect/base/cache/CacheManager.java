package com.zaltatro.datacollect.base.cache;

import com.zaltatro.datacollect.DataConfig;

/**
 * The data collect SDK's record cache as the upload packets see it: whose records it holds.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The id of the user that owns the cached records (DataCollectSdk.setUserId); 0 when none or not a number. */
    public int getOid() {
        try {
            return Integer.parseInt(DataConfig.userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
