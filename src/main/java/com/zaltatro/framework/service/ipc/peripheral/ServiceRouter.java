/*
 * Picks the cross-process components for whichever process is running, telling fore and support
 * processes apart through KGCommonApplication. getServiceClass and getProviderUri name the
 * opposite process's service and provider, while getCounterpartServiceClass names the caller's own
 * service. shouldForceConnectByBroadcastReceiver matches Build.MODEL against a model list, which a
 * config switch can turn off and a configured list can replace. The rest are small helpers for
 * context, app running state, debug logging and bit tests.
 */
package com.zaltatro.framework.service.ipc.peripheral;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigValue;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.impl.DefaultConnector;
import com.zaltatro.framework.service.ipc.core.ItemInfo;
import com.zaltatro.framework.service.ipc.core.RemoteConnector;
import com.zaltatro.framework.service.ipc.peripheral.connect.ForeProvider;
import com.zaltatro.framework.service.ipc.peripheral.connect.ForeService;
import com.zaltatro.framework.service.ipc.peripheral.connect.SupportProvider;
import com.zaltatro.framework.service.ipc.peripheral.connect.SupportService;

import java.util.HashMap;

public class ServiceRouter {
    public static boolean isForeOrSupportProcess() {
        return KGCommonApplication.isForeProcess() || KGCommonApplication.isSupportProcess();
    }

    /**
     * Fore code gets SupportService and support code gets ForeService; any other process gets
     * null, so callers must handle the null case.
     */
    public static Class<? extends RemoteConnector.AdhesiveService> getServiceClass() {
        if (KGCommonApplication.isForeProcess()) {
            return SupportService.class;
        }
        if (KGCommonApplication.isSupportProcess()) {
            return ForeService.class;
        }
        return null;
    }

    /**
     * Unlike getServiceClass, a Kma process also maps here, to ForeProvider's authority; every
     * other non-fore process gets null.
     */
    public static Uri getProviderUri() {
        if (KGCommonApplication.isForeProcess()) {
            return Uri.parse("content://" + SupportProvider.authority);
        }
        if (KGCommonApplication.isSupportProcess() || KGCommonApplication.isKmaProcess()) {
            return Uri.parse("content://" + ForeProvider.authority);
        }
        return null;
    }

    /**
     * The reverse of getServiceClass: each process gets its own service class, for example
     * ForeService when running in the fore process.
     */
    public static Class<? extends RemoteConnector.AdhesiveService> getCounterpartServiceClass() {
        if (KGCommonApplication.isForeProcess()) {
            return ForeService.class;
        }
        if (KGCommonApplication.isSupportProcess()) {
            return SupportService.class;
        }
        return null;
    }

    public static boolean isSupportService(Class cls) {
        return cls == SupportService.class;
    }

    public static boolean shouldForceConnectByBroadcastReceiver() {
        // The timing only feeds the debug log line below and has no effect on the returned value.
        long currentTimeMillis = System.currentTimeMillis();
        boolean forceConnect = isBroadcastWhitelistedModel();
        long elapsed = System.currentTimeMillis() - currentTimeMillis;
        if (DebugLog.enabled) {
            DebugLog.info("burone-service", "forceConnectByBroadcastReceiver: " + forceConnect + ", " + elapsed + ", " + Build.MODEL);
        }
        return forceConnect;
    }

    private static boolean isBroadcastWhitelistedModel() {
        // Only an explicit false disables forcing; if the key is missing, or present and true, the
        // model check continues.
        if (hasConfigKey(ConfigKeys.Keys.broadcastForceSwitch)) {
            if (!MiniConfigManager.getInstance().getBoolean(ConfigKeys.Keys.broadcastForceSwitch, true)) {
                return false;
            }
        }
        // Built-in model list, replaced by the configured one when present
        String[] models = {"vivo Y71", "vivo Y71A", "PBAM00", "PBAT00"};
        if (hasConfigKey(ConfigKeys.Keys.forceConnectModels)) {
            // A configured array replaces the built-in list outright rather than adding to it; if
            // it comes back null, the check below returns false.
            models = MiniConfigManager.getInstance().getStringArray(ConfigKeys.Keys.forceConnectModels);
        }
        if (models == null || Build.MODEL == null) {
            return false;
        }
        // The comparison is an exact, case-sensitive match, so "vivo y71" would not match "vivo
        // Y71".
        for (String model : models) {
            if (Build.MODEL.equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests only whether the key is present, so an absent key falls back to the built-in
     * behaviour; a null config map counts as absent.
     */
    private static boolean hasConfigKey(ConfigKey configKey) {
        HashMap<ConfigKey, ConfigValue> configMap = MiniConfigManager.getInstance().getConfigMap();
        return configMap != null && configMap.containsKey(configKey);
    }

    public static ItemInfo newConnector() {
        return new DefaultConnector();
    }

    public static class BitFlags {
        /**
         * Tests the lowest bit only; for example 3 gives true and 2 gives false.
         */
        public static boolean isBitOneSet(int i) {
            return (i & 1) != 0;
        }

        /**
         * Tests the value-2 bit; for example 6 gives true and 1 gives false.
         */
        public static boolean isBitTwoSet(int i) {
            return (i & 2) != 0;
        }
    }

    public static Context getContext() {
        return KGCommonApplication.getContext();
    }

    public static boolean isAppRunning() {
        // Stays true until EnvManager reports that the app is exiting.
        return !EnvManager.isExit();
    }

    public static void logDebug(Object obj) {
        // Concatenating with an empty string logs a null argument as the text "null" rather than
        // throwing.
        DebugLog.debug("burone-service", obj + "");
    }
}
