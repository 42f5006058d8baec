package com.zaltatro.common.business.unicom;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The carrier data plan's state and flags. The carrier's plan service can't be reached from this
 * build (see UnicomFlowHelper), so the plan's status and proxy state read "none" (0) unless a plan
 * is found; the flags that the screens set are kept in the plan's own preferences.
 */
public class UnicomManager {

    private static final UnicomManager instance = new UnicomManager();

    private final SharedPreferences prefs =
            KGCommonApplication.getContext().getSharedPreferences("unicom_state", Context.MODE_PRIVATE);

    public static UnicomManager getInstance() {
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** 1 while the plan's proxy carries the traffic, else 0. */
    public int getProxyState() {
        return UnicomFlowHelper.canUseProxy() ? 1 : 0;
    }

    /** 1 while a plan is ordered, else 0. */
    public int getStatus() {
        return UnicomFlowHelper.isOrdered() ? 1 : 0;
    }
}
