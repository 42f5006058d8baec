package talvarix.internal;

import sdk.SdkMark;

/** The cache settings a SharkManager.Builder starts with; the builder's maxCacheBytes sets the size. */
@SdkMark(code = 58)
public final class CacheConfig {
}
