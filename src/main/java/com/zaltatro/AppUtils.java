/*
 * Static entry points that forward to other components. getApplication returns the application
 * attached through KGCommonApplication, and isEnabled always returns false. The nested classes
 * pass crash reports, network configuration, a storage-path key and a message on to their targets.
 * The outer class and ConfigKeys each call SdkLoadIndicator_601.trigger in a static initializer
 * when first loaded.
 */
package com.zaltatro;

import android.app.Application;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.libloader.NativeLibLoader;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkManager;

import sdk.SdkLoadIndicator_601;
import sdk.SdkMark;

@SdkMark(code=601)
public class AppUtils {
    static {
        SdkLoadIndicator_601.trigger();
    }

    public static Application getApplication() {
        return KGCommonApplication.getAttachApplication();
    }

    public static boolean isEnabled() {
        return false;
    }

    @SdkMark(code=601)
    public static class CrashLogger {

        public static void report(Throwable throwable, String message) {
            com.zaltatro.crash.CrashReporter.report(throwable, message);
        }
    }

    @SdkMark(code=601)
    public static class NetworkProvider {

        public static NetConfig getNetwork() {
            return NetworkManager.getNetConfig();
        }
    }

    @SdkMark(code=601)
    public static class ConfigKeys {

        public static final String key;

        static {
            SdkLoadIndicator_601.trigger();
            // key is read from StoragePaths.mixesDir once, when ConfigKeys is first loaded, and
            // does not change afterwards.
            key = StoragePaths.mixesDir;
        }
    }

    @SdkMark(code=601)
    public static class ToastHelper {

        public static void show(String message) {
            // Passes the attached application and the message to NativeLibLoader.load; this method
            // draws nothing itself.
            NativeLibLoader.load(getApplication(), message);
        }
    }
}
