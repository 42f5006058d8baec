package com.zaltatro.common.player.fxplayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU and memory load of the device, read from /proc, as reported beside the stream RTT.
 * Both values are percentages; -1 when /proc cannot be read.
 */
public class SystemUtil {
    private static final SystemUtil INSTANCE = new SystemUtil();

    private long lastTotal = -1;
    private long lastIdle = -1;

    public static SystemUtil getInstance() {
        return INSTANCE;
    }

    /** CPU use since the previous call (since boot on the first call). */
    public synchronized double getCPURate() {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return -1;
        }
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        long idle = 0;
        for (int i = 1; i < parts.length; i++) {
            long v = Long.parseLong(parts[i]);
            total += v;
            // idle and iowait
            if (i == 4 || i == 5) {
                idle += v;
            }
        }
        long dTotal = lastTotal < 0 ? total : total - lastTotal;
        long dIdle = lastIdle < 0 ? idle : idle - lastIdle;
        lastTotal = total;
        lastIdle = idle;
        return dTotal <= 0 ? 0 : 100.0 * (dTotal - dIdle) / dTotal;
    }

    /** Share of memory in use, from MemTotal and MemAvailable (or MemFree). */
    public double getSystemMemoryUsage() {
        long total = -1;
        long free = -1;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    total = kb(line);
                } else if (line.startsWith("MemAvailable:") || (free < 0 && line.startsWith("MemFree:"))) {
                    free = kb(line);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        if (total <= 0 || free < 0) {
            return -1;
        }
        return 100.0 * (total - free) / total;
    }

    private static long kb(String line) {
        return Long.parseLong(line.replaceAll("[^0-9]", ""));
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
