package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;

/** Tells the running pages what happened to the player, by broadcast. */
public class RunnerNotifier {
    public static final String ACTION_NETWORK_LOST = "com.zaltatro.android.action.runner.network_lost";
    public static final String ACTION_PLAY_ERROR = "com.zaltatro.android.action.runner.play_error";
    public static final String ACTION_PREPARED = "com.zaltatro.android.action.runner.prepared";
    public static final String ACTION_NET_RESTRICTED = "com.zaltatro.android.action.runner.net_restricted";

    public static void onNetworkLost(Context context) {
        BroadcastHelper.sendBroadcast(new Intent(ACTION_NETWORK_LOST));
    }

    public static void notifyPlayError(Context context) {
        BroadcastHelper.sendBroadcast(new Intent(ACTION_PLAY_ERROR));
    }
}
