package com.zaltatro.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The playback service's listener for connectivity changes: when the network comes back while an
 * online song is stuck buffering, playback is started again so that the song loads on.
 */
public class ListenNetStateReceiver extends BroadcastReceiver {

    private boolean connected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            return;
        }
        boolean nowConnected = NetworkUtils.isNetworkAvailable(context);
        boolean cameBack = nowConnected && !connected;
        connected = nowConnected;
        if (cameBack && PlaybackServiceUtil.isNetPlay() && PlaybackServiceUtil.isBuffering()
                && !PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.play();
        }
    }
}
