package talvarix.internal;

import android.os.Bundle;

import java.util.Map;

import sdk.SdkMark;

/**
 * The cloud solutions for dual-SIM queries as Bundles: the solution stored by ConfigStore under a
 * query code becomes a Bundle with its ids ("solution_id", "adapter_id", "rule_id", as the stat
 * report reads them) and one string per parameter (its description: a class, method or service
 * name), each parameter's solution code under its key plus "_code".
 */
@SdkMark(code = 58)
public final class DualSimDataManager {
    private static volatile DualSimDataManager instance;

    private DualSimDataManager() {
    }

    public static DualSimDataManager getInstance() {
        if (instance == null) {
            synchronized (DualSimDataManager.class) {
                if (instance == null) {
                    instance = new DualSimDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null when no solution is stored for the code. With refresh, the stored solutions are first
     * looked at again (DualSimFetchHelper.refreshDualSimState).
     */
    public final Bundle getBundle(int code, boolean refresh) {
        if (refresh) {
            DualSimFetchHelper.refreshDualSimState();
        }
        AdapterSolution solution = ConfigStore.loadConfig(code);
        if (solution == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("solution_id", solution.code);
        bundle.putInt("adapter_id", code);
        bundle.putInt("rule_id", solution.level);
        for (Map.Entry<String, AdapterSolution.SolutionParam> param : solution.params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue().description);
            bundle.putInt(param.getKey() + "_code", param.getValue().code);
        }
        return bundle;
    }
}
