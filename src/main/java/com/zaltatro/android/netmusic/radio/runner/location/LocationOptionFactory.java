package com.zaltatro.android.netmusic.radio.runner.location;

import com.amap.api.location.AMapLocationClientOption;
import com.zaltatro.common.location.LocationOptions;

/**
 * The map SDK's location options of the running map outside a run: precise fixes every two
 * seconds, kept coming until the client stops, fresh ones only (no cached fix) and no address.
 */
public final class LocationOptionFactory {
    private static final long INTERVAL_MS = 2000;

    private LocationOptionFactory() {
    }

    public static AMapLocationClientOption createOption() {
        LocationOptions options = new LocationOptions();
        options.setAccuracy(LocationOptions.LocationAccuracy.Hight_Accuracy);
        options.setInterval(INTERVAL_MS);
        options.setContinuous(true);
        options.setCacheEnabled(false);
        options.setNeedAddress(false);
        return options.toAMapOption();
    }
}
