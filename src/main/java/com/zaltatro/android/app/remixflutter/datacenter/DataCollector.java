/*
 * Configures the data collection SDK at startup with the application context, numeric channel id,
 * version code, fixed product code, git version, device id, network type and debug flag. It then
 * sets the public initialized flag and sends the app-start trace event through TraceReporter.
 */
package com.zaltatro.android.app.remixflutter.datacenter;

import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.datacollect.DataCollectSdk;

public class DataCollector {
    public static boolean initialized;

    public static void init() {
        // The channel id string must be numeric; otherwise parseInt throws NumberFormatException
        // before anything is configured and initialized stays false.
        DataCollectSdk.init(KGCommonApplication.getContext(), "YOUR_APP_ID", Integer.parseInt(DisplayUtils.getChannelId(KGCommonApplication.getContext())));
        DataCollectSdk.setVersion(String.valueOf(DisplayUtils.getVersionCode()));
        DataCollectSdk.setProductCode(10065);
        DataCollectSdk.setGitVersion(DeviceInfoUtils.getGitVersion());
        DataCollectSdk.setDeviceId(DisplayUtils.getDeviceId());
        DataCollectSdk.setNetworkType(NetworkManager.getNetworkType());
        DataCollectSdk.setDebugEnabled(DebugLog.isDebugEnabled());
        // Set after all SDK setters succeed, before the first trace is sent.
        initialized = true;

        TraceReporter.reportFunction(RemixStatEvent.APP_START_SOFTWARE);
    }
}
