package com.zaltatro.common.network.area;

import android.content.Context;

import com.zaltatro.common.environment.UserPrefs;

/**
 * The area the server placed this client in, as the area code it handed out (kept by UserPrefs).
 */
public final class AreaProvider {

    private AreaProvider() {
    }

    /** The stored area code text, e.g. "3,12"; the context is the caller's. */
    public static String getAreaInfo(Context context) {
        return UserPrefs.getKey80Value();
    }
}
