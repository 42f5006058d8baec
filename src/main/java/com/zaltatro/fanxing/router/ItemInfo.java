package com.zaltatro.fanxing.router;

import com.zaltatro.framework.router.modules.ModuleType;

import java.util.HashMap;
import java.util.Map;

/**
 * The router's table: for each route id, the module it belongs to and its activity or fragment
 * class name. A later registration of the same id replaces the earlier one.
 */
class ItemInfo {

    private final Map<Integer, ModuleType> moduleTypes = new HashMap<>();
    private final Map<Integer, String> activityClasses = new HashMap<>();
    private final Map<Integer, String> fragmentClasses = new HashMap<>();

    void register(ModuleType moduleType, Map<Integer, String> activityMap, Map<Integer, String> fragmentMap) {
        if (activityMap != null) {
            for (Map.Entry<Integer, String> entry : activityMap.entrySet()) {
                moduleTypes.put(entry.getKey(), moduleType);
                activityClasses.put(entry.getKey(), entry.getValue());
            }
        }
        if (fragmentMap != null) {
            for (Map.Entry<Integer, String> entry : fragmentMap.entrySet()) {
                moduleTypes.put(entry.getKey(), moduleType);
                fragmentClasses.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Null when no module registered the id. */
    ModuleType getModuleType(int id) {
        return moduleTypes.get(id);
    }

    String getActivityClass(int id) {
        return activityClasses.get(id);
    }

    String getFragmentClass(int id) {
        return fragmentClasses.get(id);
    }
}
