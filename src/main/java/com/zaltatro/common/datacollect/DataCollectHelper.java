package com.zaltatro.common.datacollect;

import android.app.Application;
import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Device identifiers that the data collection reports.
 */
public final class DataCollectHelper {
    private static final DataCollectHelper INSTANCE = new DataCollectHelper();

    private DataCollectHelper() {
    }

    public static DataCollectHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the device-id service for the OAID; OaidManager stores it in SettingPreferences. Does
     * nothing without the application.
     */
    public void requestOaid() {
        Context context = KGCommonApplication.getContext();
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof Application) {
            OaidManager.getInstance().initOaid((Application) app);
        }
    }
}
