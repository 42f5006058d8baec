package com.zaltatro.common.app.monitor.blockcanary;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockConfig;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;

/**
 * The block canary: it times each message of the main thread through the looper's printer; one
 * that takes longer than the threshold is a block, reported with the main thread's stack as it
 * stood at the threshold. It watches once started, and reports while enabled and connected.
 */
public class BlockCanaryManager implements Printer {
    private static final BlockCanaryManager INSTANCE = new BlockCanaryManager();

    private volatile boolean enabled = true;
    private boolean started;
    private long startTime;
    private long startUptime;
    private volatile String stack;
    private Handler sampler;

    private final Runnable sampleStack = new Runnable() {
        @Override
        public void run() {
            StringBuilder builder = new StringBuilder();
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                builder.append(element).append('\n');
            }
            stack = builder.toString();
        }
    };

    public static BlockCanaryManager getInstance() {
        return INSTANCE;
    }

    public static BlockConfig createConfig(BlockCanaryContext context) {
        return new BlockConfig(context.getBlockThreshold(), context.getAnrThreshold());
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            HandlerThread thread = new HandlerThread("block-canary");
            thread.start();
            sampler = new Handler(thread.getLooper());
            Looper.getMainLooper().setMessageLogging(this);
        }
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    @Override
    public void println(String x) {
        if (!enabled || x == null) {
            return;
        }
        if (x.startsWith(">>>>>")) {
            startTime = System.currentTimeMillis();
            startUptime = SystemClock.uptimeMillis();
            stack = null;
            sampler.postDelayed(sampleStack, BlockCanaryContext.get().getBlockThreshold());
        } else if (x.startsWith("<<<<<") && startUptime != 0) {
            sampler.removeCallbacks(sampleStack);
            long cost = SystemClock.uptimeMillis() - startUptime;
            startUptime = 0;
            BlockCanaryContext context = BlockCanaryContext.get();
            if (cost > context.getBlockThreshold() && BlockCanaryState.isConnected()) {
                MonitorManager.getInstance().getController().reportBlockInfo(new BlockInfo(startTime, cost,
                        cost > context.getAnrThreshold(), stack));
            }
        }
    }
}
