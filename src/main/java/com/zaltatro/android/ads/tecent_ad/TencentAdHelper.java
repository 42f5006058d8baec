package com.zaltatro.android.ads.tecent_ad;

import com.zaltatro.common.app.KGCommonApplication;
import com.qq.e.comm.managers.GDTADManager;

/** Starts the bundled ad SDK with the app's id, once, before the splash asks it for an ad. */
public class TencentAdHelper {
    /** The app's id at the ad network; the splash requests use the same one. */
    public static final String APP_ID = "YOUR_GDT_APP_ID";

    public static void init() {
        GDTADManager manager = GDTADManager.getInstance();
        if (!manager.isInitialized()) {
            manager.initWith(KGCommonApplication.getContext(), APP_ID);
        }
    }
}
