package com.zaltatro.common.app.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Process;
import android.view.Choreographer;
import android.view.View;

import com.zaltatro.common.app.monitor.blockcanary.BlockCanaryManager;
import com.zaltatro.common.app.monitor.collector.ViewCollector;
import com.zaltatro.common.app.monitor.component.ComponentMonitor;
import com.zaltatro.common.app.monitor.config.ConfigManager;
import com.zaltatro.common.app.monitor.files.FileCopier;
import com.zaltatro.common.utils.FileUtils2;

/** Carries out the commands that the monitor service sends to the process. */
public class CommandHandler {
    private volatile boolean powerEnabled;
    private volatile boolean genNativeHeap;

    private static Context context() {
        return MonitorManager.getInstance().getContext();
    }

    private static String rootPath() {
        return MonitorManager.getInstance().getConfig().getRootPath();
    }

    /** Crashes the process on the main thread, as a test of crash reporting. */
    public boolean crash() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("crash asked by the monitor");
            }
        });
        return true;
    }

    /** Writes the native heap's size, use and free room (bytes) to native_heap.txt; only when asked for. */
    public boolean dumpNativeHeap() {
        if (!genNativeHeap) {
            return false;
        }
        String text = "size " + Debug.getNativeHeapSize() + "\nallocated " + Debug.getNativeHeapAllocatedSize()
                + "\nfree " + Debug.getNativeHeapFreeSize() + "\n";
        return FileCopier.writeFile(rootPath() + "native_heap.txt", text.getBytes());
    }

    public boolean dumpJavaHeap() {
        return MonitorManager.getInstance().getMemoryAnalyzer().dumpHprof(rootPath(), "java.hprof");
    }

    public boolean kill() {
        Process.killProcess(Process.myPid());
        return true;
    }

    /** Turns the monitor off, for this run and the next. */
    public boolean forbid() {
        setForbidden(true);
        return true;
    }

    /** Logs how long the next frame took to come. */
    public boolean printFrameTime() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(final long first) {
                        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                            @Override
                            public void doFrame(long second) {
                                MonitorLog.logTagged("zlx_monitor", "frame time " + (second - first) / 1000000f + "ms");
                            }
                        });
                    }
                });
            }
        });
        return true;
    }

    public boolean clearCache() {
        FileUtils2.clearDirectory(context().getCacheDir().getAbsolutePath());
        return true;
    }

    /** Ends the link to the monitor service. */
    public void exit() {
        MonitorManager.getInstance().getController().disconnect();
    }

    public boolean deleteFile(String path) {
        return FileCopier.deleteFile(path);
    }

    public boolean copyFile(String srcPath, String destPath) {
        return FileCopier.copyFile(srcPath, destPath);
    }

    /** Shows or hides the window of the recorded activity of that class; false when there is none. */
    public boolean setActivityVisible(String activityName, String visible) {
        final int visibility = Boolean.parseBoolean(visible) ? View.VISIBLE : View.INVISIBLE;
        for (Object component : ComponentMonitor.getInstance().getAliveComponents()) {
            if (component instanceof Activity && component.getClass().getName().equals(activityName)) {
                final Activity activity = (Activity) component;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().getDecorView().setVisibility(visibility);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /** The frame time setting of the page, which the service reads with the settings. */
    public boolean changeFrameTime(String name, int time) {
        MonitorManager.getInstance().getConfig().putInt(name, time);
        return true;
    }

    /** Writes the battery's level, temperature and plug to the file; only while power is watched. */
    public boolean printPowerInfo(String path) {
        Intent battery = context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (!powerEnabled || battery == null) {
            return false;
        }
        String text = "level " + battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                + "/" + battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                + "\ntemperature " + battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
                + "\nplugged " + battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) + "\n";
        return FileCopier.writeFile(path, text.getBytes());
    }

    /** After a collection, whether no more than max recorded components are still reachable. */
    public boolean checkObjectLeak(int max) {
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
        int alive = ComponentMonitor.getInstance().getAliveComponents().size();
        MonitorLog.logTagged("zlx_monitor", "components alive: " + alive);
        return alive <= max;
    }

    public void setPowerEnabled(boolean powerEnabled) {
        this.powerEnabled = powerEnabled;
    }

    public void setForbidden(boolean forbidden) {
        ConfigManager.getInstance().setDisabled(forbidden);
    }

    public void setGenNativeHeap(boolean genNativeHeap) {
        this.genNativeHeap = genNativeHeap;
    }

    /** Closing all stops the block canary and the view collector. */
    public void setCloseAll(boolean closeAll) {
        if (closeAll) {
            BlockCanaryManager.getInstance().disable();
            ViewCollector.getInstance().stop();
        }
    }

    /** Where the app's databases are copied for the service; ends with a separator. */
    public String getDatabaseDir() {
        return rootPath() + "db/";
    }

    /** Whether the dex of that name is loaded already. */
    public boolean loadDex(String fileName) {
        return MonitorManager.getInstance().getController().isDexLoaded(fileName);
    }

    /** Loads the dex files just copied. */
    public void onDexLoaded() {
        MonitorManager.getInstance().getController().loadHookDex();
    }
}
