/*
 * Holds process-wide SDK state in static fields: a string config map seeded in the static block,
 * the application context, licence values, and ready and permission flags. init runs at most once
 * successfully under the class lock. It stores the application context, records the permission
 * flag, starts the native environment, checks the licence and copies its key, code and kcurl. It
 * then derives version parts and channel values into the map before marking initialisation done.
 * getConfig and getConfigInt wait up to three seconds on a fair lock and fall back to null or 0 if
 * it isn't obtained, while getConfigValue and the writes in init and setPermission use the map
 * directly.
 */
package talvarix.internal;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmsdual.l.Tlm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.JniLicenceHelper;

@SdkMark(code = 0x3a)
public class SdkEnv {
    public static String kcUrl = null;
    private static Context appContext = null;
    /**
     * Fair lock; only getConfig and getConfigInt take it, each waiting up to three seconds.
     */
    public static final Lock configLock = new ReentrantLock(true);
    public static String licenceCode = null;
    public static String licenceKey = null;
    private static boolean ready = false;
    /**
     * A plain HashMap; writes in init and setPermission don't take configLock.
     */
    private static Map<String, String> configMap = new HashMap<>();
    /**
     * Set only at the very end of a successful init. init reads it under the class lock, so later
     * calls skip all work and return true.
     */
    private static AtomicBoolean initDone = new AtomicBoolean(false);
    /**
     * Stays true until init or setPermission changes it.
     */
    private static boolean permissionGranted = true;

    static {
        SdkLoadIndicator_58.trigger();
        // Defaults: init later overwrites pversion, cversion and hotfix from softversion, and
        // channel from the licence.
        configMap.put("sdk_libname", "Talvarix-2.0.9");
        configMap.put("pre_lib_path", null);
        configMap.put("softversion", "5.3.3");
        configMap.put("use_ip_list", "true");
        configMap.put("lc", TextUtils.isEmpty("10C2155FA6DAACD5") ? "AE4304C04C9008DE" : "10C2155FA6DAACD5");
        configMap.put("channel", "null");
        configMap.put("platform", "default");
        configMap.put("pversion", "3");
        configMap.put("cversion", "2");
        configMap.put("hotfix", "0");
        configMap.put("sub_platform", "201");
        configMap.put("product", "76");
        configMap.put("pkgkey", "null");
    }

    /**
     * Returns 0 when the lock times out, the key is missing or empty, or the value isn't an
     * integer; a non-numeric value throws inside Integer.valueOf and is caught. Example: "product"
     * gives 76 with the defaults.
     */
    public static int getConfigInt(String str) {
        try {
            if (configLock.tryLock(3, TimeUnit.SECONDS)) {
                String value = configMap.get(str);
                // The lock is released before parsing, so a parse failure happens after it is
                // already free.
                configLock.unlock();
                if (!TextUtils.isEmpty(value)) {
                    return Integer.valueOf(value).intValue();
                }
            }
        } catch (Throwable unused) {
        }
        return 0;
    }

    public static String getKcUrl() {
        return kcUrl;
    }

    /**
     * Returns the raw mapped value. For "softversion" only, when the stored value is missing or
     * contains "0.0.0", it falls back to the package version name read through
     * LogPrefix.getPluginInfo. It returns null if the lock isn't obtained within three seconds or
     * anything throws.
     */
    public static String getConfig(Context context, String str) {
        try {
            if (configLock.tryLock(3, TimeUnit.SECONDS)) {
                String value = configMap.get(str);
                if (str.equals("softversion") && (value == null || value.contains("0.0.0"))) {
                    PluginInfo pluginInfo = LogPrefix.getPluginInfo(context, context.getApplicationContext().getPackageName(), 8);
                    if (pluginInfo != null) {
                        value = pluginInfo.getVersionName();
                    }
                }
                configLock.unlock();
                return value;
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * ready is a plain static flag that init never touches.
     */
    public static void setReady(boolean z) {
        ready = z;
    }

    /**
     * z is the permission flag. Returns false, leaving initDone unset so a later call retries,
     * when the context or its application context is null, the native environment fails, the
     * licence check fails, key, code or kcurl is empty, or the class check fails. appContext and
     * the permission flag are already stored by the time any of those later steps fails.
     */
    public static boolean init(Context context, boolean z) {
        synchronized (SdkEnv.class) {
            if (!initDone.get()) {
                if (context != null) {
                    if (context.getApplicationContext() != null) {
                        appContext = context.getApplicationContext();
                        setPermission(z);
                        if (!JniLicenceHelper.initJniEnv(appContext)) {
                            Logger.info("SdkEnv", "init JniEnv failed");
                            return false;
                        }
                        boolean z2 = false;
                        if (Tlm.getInstance(appContext).checkLicence()) {
                            Tlm tlm = Tlm.getInstance(appContext);
                            String property = tlm.licence == null ? "" : tlm.licence.properties.getProperty("key");
                            Tlm tlm2 = Tlm.getInstance(appContext);
                            String property2 = tlm2.licence == null ? "" : tlm2.licence.properties.getProperty("code");
                            Tlm tlm3 = Tlm.getInstance(appContext);
                            String property3 = tlm3.licence == null ? "" : tlm3.licence.properties.getProperty("kcurl");
                            // str collects the names of the missing properties for the log
                            // message, and z3 is true if any is missing. Example: an empty key and
                            // kcurl produce "key,kcurl".
                            String str = null;
                            boolean z3 = true;
                            if (TextUtils.isEmpty(property)) {
                                str = "key";
                            } else {
                                licenceKey = property;
                                z3 = false;
                            }
                            if (TextUtils.isEmpty(property2)) {
                                if (str == null) {
                                    str = "code";
                                } else {
                                    str = str + ",code";
                                }
                                z3 = true;
                            } else {
                                licenceCode = property2;
                            }
                            if (TextUtils.isEmpty(property3)) {
                                if (str == null) {
                                    str = "kcurl";
                                } else {
                                    str = str + ",kcurl";
                                }
                                z3 = true;
                            } else {
                                kcUrl = property3;
                            }
                            if (z3) {
                                Logger.info("SdkEnv", "Licence is invalid(missing " + str + "), Please contact TMS(Tencent Mobile Secure) group.");
                            } else {
                                z2 = true;
                            }
                            if (z2) {
                                // The anonymous list has no entries, so checkProguardClasses
                                // returns true at once.
                                if (checkProguardClasses(new ArrayList<String>() {
                                })) {
                                    Tlm tlm4 = Tlm.getInstance(appContext);
                                    String property4 = tlm4.licence == null ? "" : tlm4.licence.properties.getProperty("lc_sdk_channel");
                                    if (property4 == null) {
                                        property4 = "null";
                                    }
                                    Logger.info("SdkEnv", "channel ".concat(property4));
                                    String str2 = licenceKey;
                                    String str3 = licenceCode;
                                    String str4 = kcUrl;
                                    licenceKey = str2;
                                    licenceCode = str3;
                                    kcUrl = str4;
                                    // Example: softversion "5.3.3" splits into pversion 5,
                                    // cversion 3 and hotfix 3; fewer than three parts leaves the
                                    // seeded defaults.
                                    String[] split = getConfigValue("softversion").trim().split("[\\.]");
                                    if (split.length >= 3) {
                                        configMap.put("pversion", split[0]);
                                        configMap.put("cversion", split[1]);
                                        configMap.put("hotfix", split[2]);
                                    }
                                    try {
                                        // the first six characters are the channel, the rest is the kc channel
                                        if (!TextUtils.isEmpty(property4) && property4.length() > 6) {
                                            String substring = property4.substring(6);
                                            property4 = property4.substring(0, 6);
                                            configMap.put("kc_channel", substring);
                                        }
                                    } catch (Throwable unused) {
                                    }
                                    Map<String, String> map = configMap;
                                    if (property4 == null) {
                                        property4 = "null";
                                    }
                                    map.put("channel", property4);
                                    // Set last, so any earlier return leaves initialisation
                                    // undone.
                                    initDone.set(true);
                                    return true;
                                }
                                Logger.info("SdkEnv", "init proguard config error");
                                return false;
                            }
                        }
                        Logger.info("SdkEnv", "init checkLisence failed");
                        return false;
                    }
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Loads each named class in turn. The first class that can't be loaded is logged and makes the
     * result false, and an empty list passes.
     */
    private static boolean checkProguardClasses(List<String> list) {
        if (list.size() == 0) {
            return true;
        }
        for (String next : list) {
            try {
                Class.forName(next);
            } catch (Throwable unused) {
                Logger.error();
                return false;
            }
        }
        return true;
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }

    /**
     * Reads the map without configLock and without the softversion fallback that getConfig
     * applies.
     */
    public static String getConfigValue(String str) {
        try {
            return configMap.get(str);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Records the flag twice: as a string under "hasPermission" in the map and in
     * permissionGranted.
     */
    public static void setPermission(boolean z) {
        try {
            configMap.put("hasPermission", String.valueOf(z));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        permissionGranted = z;
    }

    public static boolean isReady() {
        return ready;
    }

    public static String getVersion() {
        return "5.3.3.5335";
    }

    /**
     * Requires appContext to have been stored by init first; a null field here throws.
     */
    public static Context getAppContext() {
        return appContext.getApplicationContext();
    }
}
