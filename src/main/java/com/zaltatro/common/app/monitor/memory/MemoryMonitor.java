package com.zaltatro.common.app.monitor.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Collects the memory and CPU use of the app's processes (the main one and the ".support" one)
 * and of the device, away from the main thread, and hands the result to the main thread.
 */
public class MemoryMonitor {
    /** How the collected values are written out. */
    public static final DecimalFormat FORMAT = new DecimalFormat("0.00");
    /** Clock ticks a second of the CPU times in /proc/[pid]/stat. */
    private static final float TICKS_PER_SECOND = 100f;

    public interface MonitorCallback {
        void onCollected(ProcessInfo info);
    }

    /** One process: its memory (PSS, KB) and the share of one CPU it used since it started. */
    public static class ProcessStat {
        public float memory;
        public float cpuRate;
    }

    public static class ProcessInfo {
        public final ProcessStat kugouProcess = new ProcessStat();
        public final ProcessStat supportProcess = new ProcessStat();
        /** The device's memory and what is left of it, MB. */
        public float totalMemory;
        public float availableMemory;
        /** The CPU time this process used, seconds. */
        public float cpuTime;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void collect(final MonitorCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ProcessInfo info = collectNow(KGCommonApplication.getContext());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCollected(info);
                    }
                });
            }
        }, "MemoryMonitor");
        thread.setDaemon(true);
        thread.start();
    }

    static ProcessInfo collectNow(Context context) {
        ProcessInfo info = new ProcessInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        info.totalMemory = memoryInfo.totalMem / 1024f / 1024f;
        info.availableMemory = memoryInfo.availMem / 1024f / 1024f;
        info.cpuTime = Process.getElapsedCpuTime() / 1000f;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        String main = context.getPackageName();
        for (int i = 0; processes != null && i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo process = processes.get(i);
            ProcessStat stat = main.equals(process.processName) ? info.kugouProcess
                    : (main + ".support").equals(process.processName) ? info.supportProcess : null;
            if (stat == null) {
                continue;
            }
            android.os.Debug.MemoryInfo[] pss = am.getProcessMemoryInfo(new int[]{process.pid});
            if (pss != null && pss.length > 0 && pss[0] != null) {
                stat.memory = pss[0].getTotalPss();
            }
            stat.cpuRate = cpuRate(process.pid);
        }
        return info;
    }

    /** The process's CPU time over the time since it started (/proc/[pid]/stat); 0 when unreadable. */
    private static float cpuRate(int pid) {
        if (pid == Process.myPid()) {
            long alive = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
            return alive > 0 ? Process.getElapsedCpuTime() / (float) alive : 0f;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
            String line = reader.readLine();
            String[] fields = line == null ? new String[0] : line.substring(line.lastIndexOf(')') + 2).split(" ");
            // After the name: utime and stime are fields 12 and 13, starttime field 20 (ticks).
            float cpu = (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) / TICKS_PER_SECOND;
            float alive = SystemClock.elapsedRealtime() / 1000f - Long.parseLong(fields[19]) / TICKS_PER_SECOND;
            return alive > 0 ? cpu / alive : 0f;
        } catch (Exception e) {
            return 0f;
        }
    }
}
