/*
 * Wraps one new Bundle per builder. put stores String, Integer and Boolean values with the
 * matching typed setter, ignores any other type or null, and returns the Bundle itself.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Bundle;

public class BundleBuilder {
    private Bundle bundle;

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    private BundleBuilder() {
        bundle = new Bundle();
    }

    public Bundle put(String key, Object o) {
        if (o instanceof String) {
            bundle.putString(key, (String)o);
        } else if (o instanceof Integer) {
            bundle.putInt(key, (int)o);
        } else if (o instanceof Boolean) {
            bundle.putBoolean(key, (boolean) o);
        }
        return bundle;
    }
}
