package com.zaltatro.android.app.hicar;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Whether the app runs projected onto a car's screen (the phone maker's car link): the system
 * reports the car UI mode while a car is linked, and the link only exists on that maker's phones.
 */
public final class HiCarContextHelper {

    private HiCarContextHelper() {
    }

    /** A car is linked: the system is in its car UI mode. */
    public static boolean isHiCarConnected() {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /** The app is shown through the maker's car link. */
    public static boolean isHiCarMode() {
        return com.huawei.a.a_2.b() && isHiCarConnected();
    }

    /**
     * The context to build views and intents with: the application's own while projected (the
     * car screen's context can't reach the app's components), else the one given.
     */
    public static Context resolveContext(Context context) {
        if (context == null || isHiCarMode()) {
            return KGCommonApplication.getContext();
        }
        return context;
    }
}
