/*
 * Process-wide entry point that starts the SDK and hands out its services. initSdk initializes
 * SdkEnv, sets the ready flag from a package-name comparison and runs the core registration stage;
 * the interface getters fall back to init when a binding is missing. Configuration flows from
 * setConfig through a Bundle into applyBundle, which writes it to Preferences. Log output flows
 * from Logger through the callback set by setLogPrinter. Every instance method is synchronized on
 * the singleton, so the init calls made inside the getters reuse the lock already held.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Bundle;

import dualsim.common.IKingCardInterface;
import dualsim.common.ILogPrint;
import dualsim.common.IPhoneInfoBridge;
import dualsim.common.ISimInterface;
import dualsim.common.KcConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TalvaRixEntry {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile TalvaRixEntry instance;
    private KcConfig config;
    private ILogPrint logPrinter;
    private IPhoneInfoBridge phoneInfoBridge;
    /**
     * Set only after a successful initSdk; a failed SdkEnv.init leaves it false, so a later call
     * tries again.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    static {
        SdkLoadIndicator_58.trigger();
    }

    private TalvaRixEntry() {

    }

    public static TalvaRixEntry getInstance() {
        if (instance == null) {
            synchronized (TalvaRixEntry.class) {
                if (instance == null) {
                    instance = new TalvaRixEntry();
                }
            }
        }
        return instance;
    }

    /**
     * Each numeric key uses -1 as its absent marker: a missing key or a value of -1 is skipped and
     * the stored value stays. Example: a bundle holding only kingCardCheckInterval=3600000 writes
     * that one long and leaves the other settings untouched. Needs the PrefsProvider binding from
     * registerCoreServices; a null bundle or null Preferences writes nothing.
     */
    public static void applyBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Preferences pre = ServiceRegistry.get(PrefsProvider.class).getPreferences();
        if (pre == null) {
            return;
        }
        long phoneNumberSucInterval = bundle.getLong("phoneNumberSucInterval", -1);
        if (phoneNumberSucInterval != -1) {
            pre.setLong(ConfigKeys.CacheKeys.phoneNumberSucInterval, phoneNumberSucInterval);
        }
        long phoneNumberFailInterval = bundle.getLong("phoneNumberFailInterval", -1);
        if (phoneNumberFailInterval != -1) {
            pre.setLong(ConfigKeys.CacheKeys.phoneNumberFailInterval, phoneNumberFailInterval);
        }
        long kingCardCheckInterval = bundle.getLong("kingCardCheckInterval", -1);
        if (kingCardCheckInterval != -1) {
            pre.setLong(ConfigKeys.CacheKeys.kingCardCheckInterval, kingCardCheckInterval);
        }
        long phoneNumberSucNotAdapterInterval = bundle.getLong("phoneNumberSucNotAdapterInterval", -1);
        if (phoneNumberSucNotAdapterInterval != -1) {
            pre.setLong(ConfigKeys.CacheKeys.phoneNumberSucNotAdapterInterval, phoneNumberSucNotAdapterInterval);
        }
        long clearNetworkChangeInterval = bundle.getLong("clearNetworkChangeInterval", -1);
        if (clearNetworkChangeInterval != -1) {
            pre.setLong(ConfigKeys.GeneralKeys.clearNetworkChangeInterval, clearNetworkChangeInterval);
        }
        long manuallyLoginExpiredTime = bundle.getLong("manuallyLoginExpiredTime", -1);
        if (manuallyLoginExpiredTime != -1) {
            pre.setLong(ConfigKeys.CacheKeys.manuallyLoginExpiredTime, manuallyLoginExpiredTime);
        }
        int kingCardCheckRetryTimes = bundle.getInt("kingCardCheckRetryTimes", -1);
        if (kingCardCheckRetryTimes != -1) {
            pre.setInt(ConfigKeys.CacheKeys.kingCardCheckRetryTimes, kingCardCheckRetryTimes);
        }
        int phoneNumberGetRetryTimes = bundle.getInt("phoneNumberGetRetryTimes", -1);
        if (phoneNumberGetRetryTimes != -1) {
            pre.setInt(ConfigKeys.CacheKeys.phoneNumberGetRetryTimes, phoneNumberGetRetryTimes);
        }

        // closeAutoClearCache can only switch the stored flag on, as 1; false writes nothing, so
        // this method never resets it.
        boolean closeAutoClearCache = bundle.getBoolean("closeAutoClearCache", false);
        if (closeAutoClearCache) {
            pre.setInt(ConfigKeys.GeneralKeys.closeAutoClearCache, 1);
        }

        // Unlike the other keys, manualLoginFirst is always written, so a bundle without it stores
        // false.
        boolean manualLoginFirst = bundle.getBoolean("manualLoginFirst", false);
        pre.setBoolean(ConfigKeys.CacheKeys.manualLoginFirst, manualLoginFirst);

    }

    public static void setLogEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    /**
     * The Logger callback drops its int argument and prints the other two as "[first] second"; for
     * example, KcInner and guid:abc become "[KcInner] guid:abc". Exceptions from the printer are
     * caught and printed. A null printer still installs a callback, which then prints nothing.
     */
    public final synchronized void setLogPrinter(final ILogPrint printer) {
        logPrinter = printer;
        Logger.setPrintCallback(new LogCallback() {
            @Override
            public final void log(int i, String s, String s1) {
                try {
                    if (printer != null) {
                        printer.print(String.format("[%s] %s", s, s1));
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public final synchronized void setPhoneInfoBridge(IPhoneInfoBridge bridge) {
        phoneInfoBridge = bridge;
    }

    /**
     * A null config is stored and nothing is written. Otherwise all ten settings go into a Bundle
     * and through applyBundle, so a numeric setting of -1 is not written and
     * closeAutoClearCache=false leaves the stored flag as it was.
     */
    public final synchronized void setConfig(KcConfig config) {
        this.config = config;
        if (config == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("phoneNumberSucInterval", config.phoneNumberSucInterval);
        bundle.putLong("phoneNumberFailInterval", config.phoneNumberFailInterval);
        bundle.putLong("kingCardCheckInterval", config.kingCardCheckInterval);
        bundle.putLong("phoneNumberSucNotAdapterInterval", config.phoneNumberSucNotAdapterInterval);
        bundle.putLong("clearNetworkChangeInterval", config.clearNetworkChangeInterval);
        bundle.putLong("manuallyLoginExpiredTime", config.manuallyLoginExpiredTime);
        bundle.putBoolean("closeAutoClearCache", config.closeAutoClearCache);
        bundle.putBoolean("manualLoginFirst", config.manualLoginFirst);
        bundle.putInt("kingCardCheckRetryTimes", config.kingCardCheckRetryTimes);
        bundle.putInt("phoneNumberGetRetryTimes", config.phoneNumberGetRetryTimes);
        applyBundle(bundle);
    }

    public final synchronized boolean init(Context context) {
        return initSdk(context, true);
    }

    /**
     * Returns true at once when already initialized, whatever enableShark is on this call.
     */
    public final synchronized boolean initSdk(Context context, boolean enableShark) {
        if (initialized.get()) {
            return initialized.get();
        }

        if (!SdkEnv.init(context, enableShark)) {
            Logger.error("KcInner", "talvarix init failed");
            return false;
        }

        // This ready flag chooses the local path over IPC in AdapterCaller.callAdapter and
        // updatePermission.
        SdkEnv.setReady(context.getPackageName().equals(LogPrefix.getCurrentPackage(context)));
        ServiceRegistry3.getInstance().registerCoreServices();

        // Errors while adding the guid listener are swallowed; the SDK still counts as
        // initialized.
        try {
            ConnectionHandler connHandler = ServiceRegistry.get(ConnectionHandler.class);
            if (connHandler != null) {
                connHandler.addGuidListener(new StringCallback() {
                    @Override
                    public final void onResult(String guid) {
                        Logger.info("KcInner", "guid:" + guid);
                    }
                });
            }
        } catch (Throwable th) {
        }
        initialized.set(true);
        return initialized.get();
    }

    /**
     * init runs only when the first lookup gives null. Its boolean result is ignored, and the
     * second lookup's value is returned as is.
     */
    public final synchronized IKingCardInterface getKingCardInterface(Context context) {
        IKingCardInterface kingCard = ServiceRegistry.get(IKingCardInterface.class);
        if (kingCard == null) {
            init(context);
            kingCard = ServiceRegistry.get(IKingCardInterface.class);
        }
        return kingCard;
    }

    public final synchronized void refreshServices() {
        try {
            RemoteService remote = ServiceRegistry.get(RemoteService.class);
            if (remote != null) {
                remote.unbind();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final synchronized ILogPrint getLogPrinter() {
        return logPrinter;
    }

    /**
     * Same lookup, init and lookup-again steps as getKingCardInterface.
     */
    public final synchronized ISimInterface getSimInterface(Context context) {
        ISimInterface iSimInterface = ServiceRegistry.get(ISimInterface.class);
        if (iSimInterface == null) {
            init(context);
            iSimInterface = ServiceRegistry.get(ISimInterface.class);
        }
        return iSimInterface;
    }

    /**
     * When SdkEnv is ready, the flag goes straight into SdkEnv and the connection handler
     * refreshes. Otherwise it is sent as hasPermission over IPC with no reply bundle. Both paths
     * then report code 410017, and any Throwable is printed.
     */
    public final synchronized void updatePermission(boolean hasPermission) {
        try {
            if (SdkEnv.isReady()) {
                SdkEnv.setPermission(hasPermission);
                ConnectionHandler connHandler = ServiceRegistry.get(ConnectionHandler.class);
                if (connHandler != null) {
                    connHandler.refresh();
                }
            } else {
                Bundle requestBundle = new Bundle();
                requestBundle.putBoolean("hasPermission", hasPermission);
                ServiceRegistry.get(RemoteService.class).ipcCall(7, 1073741825, requestBundle, null);
            }
            ServiceRegistry.get(TaskService.class).reportStatText(410017, String.valueOf(hasPermission));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
