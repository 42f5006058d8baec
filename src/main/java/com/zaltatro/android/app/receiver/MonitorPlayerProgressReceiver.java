package com.zaltatro.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Watches the player's progress while it plays (from each play state change on): when the
 * position stands still for STALL_CHECKS checks in a row although the player plays and isn't
 * buffering, playback is started again.
 */
public class MonitorPlayerProgressReceiver extends BroadcastReceiver {

    static final long CHECK_INTERVAL_MS = 5000;
    static final int STALL_CHECKS = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastPosition = -1;
    private int stalledChecks;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!PlaybackServiceUtil.isPlaying()) {
                reset();
                return;
            }
            long position = PlaybackServiceUtil.getCurrentPosition();
            if (position == lastPosition && !PlaybackServiceUtil.isBuffering()) {
                stalledChecks++;
            } else {
                stalledChecks = 0;
            }
            lastPosition = position;
            if (stalledChecks >= STALL_CHECKS) {
                DebugLog.d("MonitorPlayerProgress", "progress stalled at " + position + ", restarting");
                stalledChecks = 0;
                PlaybackServiceUtil.play();
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    private void reset() {
        handler.removeCallbacks(check);
        lastPosition = -1;
        stalledChecks = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.zaltatro.android.music.playstatechanged".equals(intent.getAction())) {
            return;
        }
        reset();
        if (PlaybackServiceUtil.isPlaying()) {
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }
}
