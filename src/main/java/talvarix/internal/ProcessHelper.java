package talvarix.internal;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;

import sdk.SdkMark;

/** Which process this is: a plug-in record names the process it runs in by its suffix (procIn). */
@SdkMark(code = 58)
public final class ProcessHelper {
    private static String processName;

    private ProcessHelper() {
    }

    /** The current process's name, e.g. "com.example.app:servers". */
    public static synchronized String getProcessName() {
        if (processName == null) {
            String name = null;
            if (Build.VERSION.SDK_INT >= 28) {
                name = Application.getProcessName();
            }
            if (TextUtils.isEmpty(name)) {
                try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
                    byte[] buf = new byte[256];
                    int n = in.read(buf);
                    int end = 0;
                    while (end < Math.max(n, 0) && buf[end] != 0) {
                        end++;
                    }
                    name = new String(buf, 0, end, "UTF-8");
                } catch (Throwable ignored) {
                }
            }
            processName = name == null ? "" : name;
        }
        return processName;
    }

    /**
     * Whether procIn names this process: the full name, its ":suffix", or the main process when
     * procIn is empty.
     */
    public static boolean isCurrentProcess(String procIn) {
        String name = getProcessName();
        if (TextUtils.isEmpty(procIn)) {
            return !name.contains(":");
        }
        return name.equals(procIn) || name.endsWith(":" + procIn);
    }
}
