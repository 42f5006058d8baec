package com.zaltatro.android.netmusic.radio.runner.core;

import android.content.Intent;

import com.zaltatro.android.netmusic.radio.runner.RunnerNotifier;
import com.zaltatro.common.broadcast.BroadcastHelper;

public class RunnerController {
    /** Online play is not allowed by the user's network setting: the running page asks. */
    public static void handleNetRestricted() {
        BroadcastHelper.sendBroadcast(new Intent(RunnerNotifier.ACTION_NET_RESTRICTED));
    }
}
