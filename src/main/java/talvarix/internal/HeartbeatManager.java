package talvarix.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import sdk.SdkMark;

/**
 * The TCP heartbeat: on its own thread it tells the listener every interval (the listener's
 * seconds, at least a minute) to send a heartbeat. Restarting or resetting starts the interval
 * anew; the last reason given is kept for the log.
 */
@SdkMark(code = 58)
public final class HeartbeatManager {
    private static final String TAG = "HeartbeatManager";

    /** Sends the heartbeat and gives its interval. */
    @SdkMark(code = 58)
    public interface HeartbeatListener {
        void onHeartBeat();

        int getTimeoutSeconds();
    }

    /** Asked to connect when the strategy wants a connection. */
    @SdkMark(code = 58)
    public interface TimeoutListener {
        void onStrategyConnect();
    }

    public volatile boolean running = true;
    public final Handler handler;
    final Context context;
    final HeartbeatListener heartbeatListener;
    final TimeoutListener timeoutListener;
    volatile String lastReason = "";

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            heartbeatListener.onHeartBeat();
            schedule();
        }
    };

    /** Starts the interval anew after a reconnect. */
    public final Runnable heartBeatRestart = new Runnable() {
        @Override
        public void run() {
            schedule();
        }
    };

    /** Starts the interval anew after traffic, which keeps the connection alive by itself. */
    public final Runnable heartBeatReset = new Runnable() {
        @Override
        public void run() {
            schedule();
        }
    };

    public HeartbeatManager(Context context, HeartbeatListener heartbeatListener, TimeoutListener timeoutListener) {
        this.context = context;
        this.heartbeatListener = heartbeatListener;
        this.timeoutListener = timeoutListener;
        HandlerThread thread = ThreadUtils.newHandlerThread("Shark-Heartbeat", 0);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    final long intervalMs() {
        return Math.max(heartbeatListener.getTimeoutSeconds(), 60) * 1000L;
    }

    final void schedule() {
        handler.removeCallbacks(beat);
        if (running) {
            handler.postDelayed(beat, intervalMs());
        }
    }

    public final void recordReason(String reason) {
        lastReason = reason;
        LogUtil.verbose(TAG, "[shark_hb]" + reason);
    }
}
