package talvarix.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import java.security.MessageDigest;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * The running process and installed packages: the process name that prefixes log lines and cache
 * keys, and a package's version and signature.
 */
@SdkMark(code = 58)
public final class LogPrefix {
    /** Flags of getPackageInfo: the version (8) and the signing certificate's MD5 (16). */
    public static final int WITH_VERSION = 8;
    public static final int WITH_SIGNATURE = 16;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private LogPrefix() {
    }

    /** The name of this process, e.g. "com.example.app:kcservice". */
    public static String getCurrentPackage(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** The log prefix: the process name in brackets. */
    public static String getPrefix(Context context) {
        return "[" + getCurrentPackage(context) + "]";
    }

    /** The part of cache keys that keeps one process's entries apart from another's. */
    public static String buildPrefix(Context context) {
        return getCurrentPackage(context).replace(':', '_') + "_";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package's details as flags asks for them; null when it is not installed. */
    @SuppressWarnings("deprecation")
    public static PluginInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName,
                    (flags & WITH_SIGNATURE) != 0 ? PackageManager.GET_SIGNATURES : 0);
            PluginInfo info = new PluginInfo();
            info.plugin = packageName;
            if ((flags & WITH_VERSION) != 0) {
                info.data.put("versionCode", pi.versionCode);
                info.data.put("versionName", pi.versionName);
            }
            if ((flags & WITH_SIGNATURE) != 0 && pi.signatures != null && pi.signatures.length > 0) {
                info.data.put("signatureCermMD5", md5Hex(pi.signatures[0]));
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static PluginInfo getPluginInfo(Context context, String packageName, int flags) {
        return getPackageInfo(context, packageName, flags);
    }

    private static String md5Hex(Signature signature) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
