/*
 * Turns system broadcasts about connectivity, proxy, power and screen state into updates on a
 * shared NetworkStateMonitor, and also passes proxy changes to the DownloadEngine. The constructor
 * seeds the charging state from the last battery broadcast, so the monitor is correct before any
 * power event arrives. register must then be called to receive events, and unregister stops them.
 * onReceive only dispatches by action to small handlers that each push one value into the monitor
 * or the engine.
 */
package com.zaltatro.common.filemanager.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.monitor.NetworkStateMonitor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

public class FileServiceReceiver extends BroadcastReceiver {
    private final String TAG = "FileServiceReceiver";

    private Context context;

    private DownloadEngine downloadEngine;

    private NetworkStateMonitor monitor;

    public FileServiceReceiver(Context context, DownloadEngine engine, NetworkStateMonitor monitor) {
        this.context = context;
        this.downloadEngine = engine;
        this.monitor = monitor;
        /** init charging state from sticky broadcast */
        boolean isCharging = isCharging();
        monitor.setCharging(isCharging);
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.zaltatro.android.action_unicom_available");
        intentFilter.addAction("com.zaltatro.android.action_unicom_is_proxyon");
        intentFilter.addAction(Proxy.PROXY_CHANGE_ACTION);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registration goes through BroadcastHelper with this same instance, which unregister must
        // pass back to stop delivery.
        BroadcastHelper.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        BroadcastHelper.unregisterReceiver(this);
    }

    public void onReceive(Context appContext, Intent intent) {
        if (DebugLog.isDebug) DebugLog.log("KuGouP2P", "action: " + intent.getAction());

        // All three carrier actions lead to handleUnicom, which does nothing; any action not
        // matched in this chain is ignored.
        if ("com.zaltatro.android.action_unicom_available".equals(intent.getAction())
                || "com.zaltatro.android.action_unicom_is_proxyon".equals(intent.getAction())
                || "com.zaltatro.android.action_chiannet_sim_is_changed".equals(intent.getAction())) {
            handleUnicom();

        } else if (Proxy.PROXY_CHANGE_ACTION.equals(intent.getAction())) {
            onProxyChanged();

        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            onPowerChanged(true);

        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            onPowerChanged(false);

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            onNetworkChanged();

        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            onScreenOn();

        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            onScreenOff();
        }
    }

    private void handleUnicom() {
        // carrier network changes need no handling here
    }

    private void onProxyChanged() {
        // With no proxy configured the host is empty or null, which turns proxy mode off below;
        // the engine still receives the host and port exactly as read.
        String proxyHost = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();

        downloadEngine.setProxy(proxyHost, port);

        boolean isProxyConnection = !TextUtils.isEmpty(proxyHost);
        monitor.setProxyEnabled(isProxyConnection);
    }

    private void onPowerChanged(boolean isCharging) {
        monitor.setCharging(isCharging);
    }

    private void onNetworkChanged() {
        int networkType = NetworkUtils.getNetworkType(context);
        monitor.setNetworkType(networkType);
    }

    private void onScreenOn() {
        monitor.onScreenOn();
    }

    private void onScreenOff() {
        monitor.onScreenOff();
    }

    private boolean isCharging() {
        // Passing a null receiver returns the current sticky battery broadcast without registering
        // anything; if none is available the result is null, treated as not charging.
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) return false;

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // FULL counts as charging, so a plugged-in device at full charge still reports true.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        boolean wireless = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        // Both conditions must hold: a status of CHARGING or FULL, and a plug type of USB, AC or
        // wireless; the -1 defaults fail both. For example FULL with AC gives true, while CHARGING
        // with no plug extra gives false.
        return isCharging && (usbCharge || acCharge || wireless);
    }

}
