package talvarix.internal;

import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.IPreferenceService;
import pelmelix.common.gourd.vine.IThreadPool;

/**
 * Whether this phone has dual-SIM solutions: the cloud delivers them into ConfigStore (the SDK's
 * server isn't part of this build), and a refresh looks at what is stored, marks the sync time
 * and keeps the answer in {@link #dualSim}.
 */
@SdkMark(code = 58)
public final class DualSimFetchHelper {
    /** The query codes whose solutions tell dual-SIM support: dual cards, single card, active slot. */
    static final int[] SOLUTION_CODES = {1001, 10005, 1022};

    /** Whether the last refresh found solutions. */
    public static volatile boolean dualSim = false;

    private DualSimFetchHelper() {
    }

    /** Looks at the stored solutions again; true when any is there. */
    public static synchronized boolean refreshDualSimState() {
        boolean found = false;
        for (int code : SOLUTION_CODES) {
            if (ConfigStore.loadConfig(code) != null) {
                found = true;
                break;
            }
        }
        dualSim = found;
        IPreferenceService prefs = ConfigStore.getPrefService();
        if (prefs != null) {
            prefs.putLong(ConfigKeys.PrefKeys.lastSyncTimeKey, System.currentTimeMillis());
        }
        return found;
    }

    /** Refreshes on the host's thread pool, or on this thread when the host gives none. */
    public static void fetchAdapterInfo() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                refreshDualSimState();
            }
        };
        IThreadPool pool = GourdEnv.getInstance().getService(IThreadPool.class);
        if (pool != null) {
            pool.addTask(task, "fetchAdapterInfo");
        } else {
            task.run();
        }
    }
}
