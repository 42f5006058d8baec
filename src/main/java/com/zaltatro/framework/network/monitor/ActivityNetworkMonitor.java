package com.zaltatro.framework.network.monitor;

import android.app.Activity;

import com.zaltatro.framework.network.NetworkMonitor;

/** The network monitor of one activity's player page. */
public class ActivityNetworkMonitor extends NetworkMonitor {
    public ActivityNetworkMonitor(Activity activity) {
        super(activity);
    }
}
