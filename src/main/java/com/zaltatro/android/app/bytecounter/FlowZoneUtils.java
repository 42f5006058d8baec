package com.zaltatro.android.app.bytecounter;

import android.net.TrafficStats;
import android.os.Process;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.setting.comment.ByteCounterSettings;

/**
 * Brings the data-usage counter up to date: the bytes that the app sent and received since the
 * last sample (Android's per-app traffic count) go to the current network type's total.
 */
public class FlowZoneUtils {

    private FlowZoneUtils() {
    }

    public static void init() {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return;
        }
        long total = rx + tx;
        ByteCounterSettings settings = ByteCounterSettings.getInstance();
        long last = settings.getLastSample();
        // the system's count starts again at zero after a reboot: all of it is new then
        long used = last < 0 ? 0 : (total >= last ? total - last : total);
        settings.addTraffic(counterType(), used);
        settings.setLastSample(total);
    }

    /** The counter's name for the current network: "wifi", "3G", "2G", or "unknown" for the others. */
    private static String counterType() {
        String type = NetworkUtils.getNetType(KGCommonApplication.getContext());
        return "wifi".equals(type) || "3G".equals(type) || "2G".equals(type) ? type : "unknown";
    }
}
