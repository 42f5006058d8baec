package com.zaltatro.framework.service.ipc.core.alarm;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.framework.service.ipc.facade.alarm.AlarmIpcFacade;
import com.zaltatro.framework.service.ipc.facade.alarm.AlarmTimeFormatter;

import java.lang.ref.WeakReference;

/**
 * Counts down the music alarm (the timer that stops the music) in a badge of the player's menu:
 * once a second, while the alarm is set, the badge shows the time left; it hides when none is.
 */
public class AlarmCountdownHelper {

    private static final long TICK = 1000L;
    private static final AlarmCountdownHelper INSTANCE = new AlarmCountdownHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<TextView> badgeRef;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (update()) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public static AlarmCountdownHelper getInstance() {
        return INSTANCE;
    }

    /** The badge the countdown shows in. */
    public void bindView(TextView badge) {
        badgeRef = badge == null ? null : new WeakReference<>(badge);
    }

    /** Shows the time left now and then every second, until the alarm is off or the badge is gone. */
    public void startCountdown() {
        handler.removeCallbacks(tick);
        tick.run();
    }

    /** Stops the countdown and lets go of the badge. */
    public void release() {
        handler.removeCallbacks(tick);
        badgeRef = null;
    }

    /** Shows the time left; false when there is nothing more to count. */
    private boolean update() {
        TextView badge = badgeRef == null ? null : badgeRef.get();
        if (badge == null) {
            return false;
        }
        long remain = AlarmIpcFacade.isTimingMode() ? AlarmIpcFacade.getTimingRemainTime()
                : AlarmIpcFacade.getAlarmRemainTime();
        if (remain <= 0) {
            badge.setVisibility(View.INVISIBLE);
            return false;
        }
        badge.setText(AlarmTimeFormatter.format(remain));
        badge.setVisibility(View.VISIBLE);
        return true;
    }
}
