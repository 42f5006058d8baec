package com.zaltatro.android.netmusic.radio.runner.session;

import android.content.Context;

import com.zaltatro.android.netmusic.radio.runner.RunLocationManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadio;

/**
 * Ends a run session: the run stops and its track is no longer recorded.
 */
public class RunSessionHelper {

    public static void stopSession(Context context) {
        RunnerRadio.stop();
        RunLocationManager.getInstance(context).stop();
    }
}
