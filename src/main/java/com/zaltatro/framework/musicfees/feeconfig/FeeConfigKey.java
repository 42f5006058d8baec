package com.zaltatro.framework.musicfees.feeconfig;

import android.text.TextUtils;

/**
 * Key of the server-delivered fee config: the name under "data" in the config JSON. Two keys with
 * the same name are equal, so a key built by a caller finds the entry that FeeConfigManager parsed.
 */
public class FeeConfigKey {
    public final String name;

    public FeeConfigKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeeConfigKey && TextUtils.equals(name, ((FeeConfigKey) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
