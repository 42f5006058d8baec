package com.zaltatro.android.netmusic.radio.runner;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;

public class EaseOutInterpolator {
    /** A song is prepared: the running page fades its cover in. */
    public static void notifyPrepared() {
        BroadcastHelper.sendBroadcast(new Intent(RunnerNotifier.ACTION_PREPARED));
    }
}
