package talvarix.internal;

import sdk.SdkMark;

/**
 * The names of the SDK's own preference settings; the top-level ones are those of ConfigKeys.PrefKeys.
 */
@SdkMark(code = 58)
public final class PrefKeys {
    private PrefKeys() {
    }

    @SdkMark(code = 58)
    public static final class CacheKeys {
        public static final String CACHE_CLEAR_ON_NET_CHANGE = "cacheKeys.CACHE_CLEAR_ON_NET_CHANGE";
        public static final String LAST_CACHE_CLEAR_TIME = "cacheKeys.LAST_CACHE_CLEAR_TIME";
        public static final String LAST_SIM_SLOT = "cacheKeys.LAST_SIM_SLOT";
    }

    @SdkMark(code = 58)
    public static final class ConfigKeys {
        public static final String NET_CHANGE_MIN_INTERVAL = "configKeys.NET_CHANGE_MIN_INTERVAL";
        public static final String NET_CHANGE_MIN_INTERVAL_DEFAULT = "configKeys.NET_CHANGE_MIN_INTERVAL_DEFAULT";
        public static final String SHELL_CACHE_SWITCH = "configKeys.SHELL_CACHE_SWITCH";
    }
}
