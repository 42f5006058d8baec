/*
 * Grades the device's RAM, CPU core count, CPU frequency, screen size and AVC decoding against
 * caller-given thresholds, each as 1 (best), 2 or 3 (worst), and profile runs every check and
 * folds the results into an overall level. Hardware facts come from Android APIs where the API
 * level allows, and otherwise from /proc and /sys text files, read by small byte and line parsers
 * that return -1 when a value cannot be found.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import com.zaltatro.common.utils.DisplayUtils;

public class DeviceProfiler {
    /**
     * Accepts per-core directory names, meaning "cpu" followed only by digits such as "cpu0" or
     * "cpu12", and rejects "cpufreq"; the bare name "cpu" also passes because the digit loop then
     * has nothing to check.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        public boolean accept(File file) {
            String name = file.getName();
            if (!name.startsWith("cpu")) {
                return false;
            }
            for (int i = 3; i < name.length(); i++) {
                if (!Character.isDigit(name.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    };

    @TargetApi(16)
    public static long totalMemory(Context context) {
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService("activity")).getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }
        long j = -1;
        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/meminfo");
            int memTotal;
            try {
                memTotal = readCpuInfoValue("MemTotal", fileInputStream);
            } catch (Throwable th) {
                fileInputStream.close();
                throw th;
            }
            j = memTotal * 1024L;
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Highest cpuinfo_max_freq across the cores, in kHz. When no core file could be read, it falls
     * back to the "cpu MHz" line of /proc/cpuinfo times 1000 so the result stays in kHz; an I/O
     * error gives -1.
     */
    public static int maxCpuFreq() {
        try {
            int i2 = -1;
            for (int i3 = 0; i3 < cpuCoreCount(); i3++) {
                String str = "/sys/devices/system/cpu/cpu" + i3 + "/cpufreq/cpuinfo_max_freq";
                File file = new File(str);
                if (file.exists() && file.canRead()) {
                    byte[] bArr2 = new byte[128];
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        fileInputStream.read(bArr2);
                        int i4 = 0;
                        // Only the leading digits are parsed, which drops the trailing newline; a
                        // file with no leading digit throws NumberFormatException, which is
                        // caught, and that core is skipped.
                        while (Character.isDigit(bArr2[i4]) && i4 < bArr2.length) {
                            i4++;
                        }
                        Integer valueOf = Integer.valueOf(Integer.parseInt(new String(bArr2, 0, i4)));
                        if (valueOf.intValue() > i2) {
                            i2 = valueOf.intValue();
                        }
                    } catch (NumberFormatException unused) {
                    } finally {
                        fileInputStream.close();
                    }
                }
            }
            if (i2 == -1) {
                FileInputStream fileInputStream2 = new FileInputStream("/proc/cpuinfo");
                try {
                    int readCpuInfoValue = readCpuInfoValue("cpu MHz", fileInputStream2) * 1000;
                    if (readCpuInfoValue > i2) {
                        i2 = readCpuInfoValue;
                    }
                } finally {
                    fileInputStream2.close();
                }
            }
            return i2;
        } catch (IOException unused2) {
        }
        return -1;
    }

    /**
     * Returns 1 at API 10 and below. Otherwise it tries the "possible" range, then the "present"
     * range, then the count of per-core directories, and gives -1 if listing is denied or returns
     * null.
     */
    public static int cpuCoreCount() {
        int i;
        if (Build.VERSION.SDK_INT <= 10) {
            return 1;
        }
        try {
            i = readCpuRangeFile("/sys/devices/system/cpu/possible");
            if (i == -1) {
                i = readCpuRangeFile("/sys/devices/system/cpu/present");
            }
            if (i == -1) {
                i = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter).length;
            }
        } catch (SecurityException | NullPointerException unused) {
            i = -1;
        }
        return i;
    }

    private static int readCpuRangeFile(String str) {
        InputStream inputStream = null;
        int parseCpuRange;
        try {
            inputStream = new FileInputStream(str);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String readLine = bufferedReader.readLine();
            bufferedReader.close();
            parseCpuRange = parseCpuRange(readLine);
        } catch (IOException unused2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused3) {
                }
            }
            return -1;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused3) {
                }
            }
            throw th;
        }
        try {
            inputStream.close();
        } catch (IOException unused) {
        }
        return parseCpuRange;
    }

    /**
     * Accepts only a single range that starts at 0: "0-7" gives 8 cores, while "0", "1-3" or
     * "0-3,6-7" give -1 so the caller moves on to its next source.
     */
    private static int parseCpuRange(String str) {
        if (str != null && str.matches("0-[\\d]+$")) {
            return Integer.valueOf(str.substring(2)).intValue() + 1;
        }
        return -1;
    }

    /**
     * Looks only at the first chunk read, up to 1024 bytes. At each line start (offset 0, or just
     * past a newline byte) it compares bytes with the key, and once the whole key matches,
     * parseFirstNumber reads the first number after it on that line: "MemTotal:  3800000 kB" gives
     * 3800000. An empty stream, a missing key or a bad number gives -1.
     */
    private static int readCpuInfoValue(String str, FileInputStream fileInputStream) {
        byte[] bArr = new byte[1024];
        try {
            int read = fileInputStream.read(bArr);
            for (int i = 0; i < read; i++) {
                if (bArr[i] == 10 || i == 0) {
                    if (bArr[i] == 10) {
                        i++;
                    }
                    int i2 = i;
                    while (i2 < read) {
                        int i3 = i2 - i;
                        if (bArr[i2] != str.charAt(i3)) {
                            break;
                        } else if (i3 == str.length() - 1) {
                            return parseFirstNumber(bArr, i2);
                        } else {
                            i2++;
                        }
                    }
                }
            }
            return -1;
        } catch (IOException | NumberFormatException unused) {
            return -1;
        }
    }

    /**
     * Skips ahead to the first digit before the end of the line and parses only that run of
     * digits, so "cpu MHz : 1800.000" gives 1800 and a line with no digit gives -1. The
     * four-argument String constructor builds each char from a byte's low eight bits.
     */
    private static int parseFirstNumber(byte[] bArr, int i) {
        while (i < bArr.length && bArr[i] != 10) {
            if (Character.isDigit(bArr[i])) {
                int i2 = i + 1;
                while (i2 < bArr.length && Character.isDigit(bArr[i2])) {
                    i2++;
                }
                return Integer.parseInt(new String(bArr, 0, i, i2 - i));
            }
            i++;
        }
        return -1;
    }

    /**
     * Starts from Build.HARDWARE and keeps only the last line of /proc/cpuinfo; if that line
     * contains "Hardware", it returns the text after the first colon and its following whitespace.
     * A read failure returns Build.HARDWARE.
     */
    public static String cpuHardware() {
        String str = Build.HARDWARE;
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String str2 = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                str2 = readLine;
            }
            if (str2.contains("Hardware")) {
                return str2.split(":\\s+", 2)[1];
            }
            return str;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return str;
        } catch (IOException e2) {
            e2.printStackTrace();
            return str;
        }
    }

    /**
     * Each helper takes its own share of the twelve thresholds. The overall level is 3 if any
     * single level is 3, 1 only if all five are 1, and 2 otherwise, so levels 1, 2, 1, 1, 1 give
     * 2. The array holds the ram, frequency, codec, resolution and core levels in that order, with
     * the overall level at index 5.
     */
    public static int[] profile(Context context, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12) {
        int i13;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Log.d("ProfileChecker", "开始检测profile>>>>>>");
        int ramLevel = ramLevel(context, i, i2);
        int freqLevel = freqLevel(i3, i4);
        int codecLevel = codecLevel(i7, i8, i9, i10, i11, i12);
        int resolutionLevel = resolutionLevel(context, i7, i8, i9, i10, i11, i12);
        int coreLevel = coreLevel(i5, i6);
        if (codecLevel == 3 || resolutionLevel == 3 || freqLevel == 3 || ramLevel == 3 || coreLevel == 3) {
            i13 = 3;
        } else {
            i13 = (codecLevel == 1 && resolutionLevel == 1 && freqLevel == 1 && ramLevel == 1 && coreLevel == 1) ? 1 : 2;
        }
        Log.d("ProfileChecker", "机型等级:" + i13);
        Log.d("ProfileChecker", "检测机型完毕>>>>>>耗时 " + (SystemClock.elapsedRealtime() - elapsedRealtime));
        return new int[]{ramLevel, freqLevel, codecLevel, resolutionLevel, coreLevel, i13};
    }

    /**
     * Fewer cores than i gives 3, at least i2 gives 1, and anything else 2, so with 4 and 8 a
     * six-core device gives 2; a failed count of -1 falls below any positive minimum.
     */
    private static int coreLevel(int i, int i2) {
        int i3;
        int cpuCoreCount = cpuCoreCount();
        if (cpuCoreCount < i) {
            i3 = 3;
        } else if (cpuCoreCount >= i2) {
            i3 = 1;
        } else {
            i3 = 2;
        }
        Log.d("ProfileChecker", "cpu核数等级:" + i3 + ", cores:" + cpuCoreCount);
        return i3;
    }

    /**
     * Uses the shorter screen side, so orientation does not matter, and compares it with half of
     * the third and fifth thresholds using integer division. With 1080 and 1440, a 720-pixel side
     * reaches 720 and gives 1, while 500 is below 540 and gives 3; the longer side is only logged.
     */
    private static int resolutionLevel(Context context, int i, int i2, int i3, int i4, int i5, int i6) {
        int i7;
        int i8;
        int screenHeight = DisplayUtils.getScreenHeight(context);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        if (screenHeight > screenWidth) {
            i7 = screenWidth;
        } else {
            i7 = screenHeight;
        }
        if (screenHeight <= screenWidth) {
            screenHeight = screenWidth;
        }
        if (i7 < i3 / 2) {
            i8 = 3;
        } else if (i7 >= i5 / 2) {
            i8 = 1;
        } else {
            i8 = 2;
        }
        Log.d("ProfileChecker", "分辨率等级:" + i8 + ", screenWidth:" + i7 + ", screenHeight:" + screenHeight);
        return i8;
    }

    /**
     * Divides bytes by 1048576 to get MiB, so the thresholds are in MiB and 3 GiB of RAM counts as
     * 3072.
     */
    private static int ramLevel(Context context, int i, int i2) {
        int i3;
        long totalMemory = totalMemory(context) / 1048576;
        if (totalMemory < ((long) i)) {
            i3 = 3;
        } else if (totalMemory >= ((long) i2)) {
            i3 = 1;
        } else {
            i3 = 2;
        }
        Log.d("ProfileChecker", "内存等级:" + i3 + ", ram:" + totalMemory);
        return i3;
    }

    /**
     * An AVC decoder that accepts (i5, i6) gives 1; otherwise one that accepts (i3, i4) gives 2;
     * otherwise the level is 3.
     */
    private static int codecLevel(int i, int i2, int i3, int i4, int i5, int i6) {
        int i7 = 3;
        if (CodecChecker.isAvcSizeSupported(i5, i6)) {
            i7 = 1;
        } else if (CodecChecker.isAvcSizeSupported(i3, i4)) {
            i7 = 2;
        } else {
            // The level stays 3 whatever the smallest size reports
            CodecChecker.isAvcSizeSupported(i, i2);
        }
        Log.d("ProfileChecker", "codec等级:" + i7);
        return i7;
    }

    /**
     * Divides the kHz frequency by 1000 to get MHz, so 2400000 becomes 2400, and then grades it
     * like the other levels; a failed read of -1 becomes 0 and so grades 3 against any positive
     * minimum.
     */
    private static int freqLevel(int i, int i2) {
        int i4;
        cpuHardware();
        int maxCpuFreq = maxCpuFreq() / 1000;
        if (maxCpuFreq < i) {
            i4 = 3;
        } else if (maxCpuFreq >= i2) {
            i4 = 1;
        } else {
            i4 = 2;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("cpu等级:");
        sb.append(i4);
        sb.append(", freqMHz:");
        sb.append(maxCpuFreq);
        Log.d("ProfileChecker", sb.toString());
        return i4;
    }
}
