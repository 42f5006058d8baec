package com.zaltatro.android.setting.cache;

import com.zaltatro.android.setting.util.LowMemoryUtil;

/**
 * How much free storage counts as running low, in MB: the limit grows with the device's storage
 * (the tiers of {@link LowMemoryUtil}).
 */
public class CacheSizeConfig {

    public static long getLowSpaceLimit() {
        return LowMemoryUtil.getCacheMemoryLine();
    }
}
