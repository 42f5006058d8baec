package com.zaltatro.framework.musicfees.feeconfig;

import android.text.TextUtils;

/**
 * Key of the server-delivered fee config: the name under "data" in the config JSON. Two keys with
 * the same name are equal, so a key built by a caller finds the entry that FeeConfigManager parsed.
 */
public class FeeConfigKey {
    public final String key;

    public FeeConfigKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeeConfigKey && TextUtils.equals(key, ((FeeConfigKey) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
