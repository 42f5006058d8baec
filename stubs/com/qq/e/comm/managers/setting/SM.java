/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.managers.setting;

/** The ad SDK's server-sent settings. No settings server is reached, so every lookup gives its default. */
public class SM {
    public int getInteger(String key, int defaultValue) {
        return defaultValue;
    }

    public int getIntegerForPlacement(String key, String placementId, int defaultValue) {
        return defaultValue;
    }
}
