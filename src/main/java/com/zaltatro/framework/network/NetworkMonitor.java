package com.zaltatro.framework.network;

import android.content.Context;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.NetworkUtils;

/**
 * Remembers the network a quality was picked on, so that a player can tell later whether the
 * network changed since (and the quality should be picked again).
 */
public class NetworkMonitor {
    private final Context context;
    private AudioQuality selectedQuality;
    private int networkTypeAtSelection = -1;

    public NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onQualitySelected(AudioQuality quality) {
        this.selectedQuality = quality;
        this.networkTypeAtSelection = NetworkUtils.getNetworkType(context);
    }

    public AudioQuality getSelectedQuality() {
        return selectedQuality;
    }

    /** Whether the network is another one than when the quality was picked. */
    public boolean isNetworkChanged() {
        return networkTypeAtSelection != -1 && networkTypeAtSelection != NetworkUtils.getNetworkType(context);
    }

    public boolean isWifi() {
        return NetworkUtils.isWifi(context);
    }
}
