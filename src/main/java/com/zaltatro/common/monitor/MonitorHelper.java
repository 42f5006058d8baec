package com.zaltatro.common.monitor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.MonitorLog;
import com.zaltatro.common.app.monitor.memory.MemoryMonitor;

import java.io.File;

/** The main screen's hold on the app's health monitors while it lives. */
public class MonitorHelper {
    private static final MonitorHelper INSTANCE = new MonitorHelper();

    public static MonitorHelper getInstance() {
        return INSTANCE;
    }

    /** Logs the app's memory and CPU use once the monitor is linked. */
    public void start() {
        new MemoryMonitor().collect(new MemoryMonitor.MonitorCallback() {
            @Override
            public void onCollected(MemoryMonitor.ProcessInfo info) {
                MonitorLog.logTagged("zlx_monitor", "memory " + MemoryMonitor.FORMAT.format(info.kugouProcess.memory)
                        + "KB, cpu " + MemoryMonitor.FORMAT.format(info.kugouProcess.cpuRate)
                        + ", device free " + MemoryMonitor.FORMAT.format(info.availableMemory) + "MB");
            }
        });
    }

    /** Logs the count and size of the files in each folder of the app's data. */
    public void countFiles() {
        File[] folders = KGCommonApplication.getContext().getFilesDir().getParentFile().listFiles();
        for (File folder : folders == null ? new File[0] : folders) {
            long[] counted = count(folder);
            MonitorLog.logTagged("zlx_monitor", folder.getName() + ": " + counted[0] + " files, " + counted[1] + " bytes");
        }
    }

    private static long[] count(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return new long[]{1, file.length()};
        }
        long[] total = new long[2];
        for (File child : children) {
            long[] counted = count(child);
            total[0] += counted[0];
            total[1] += counted[1];
        }
        return total;
    }
}
