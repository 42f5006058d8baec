package com.zaltatro.framework.router.loader;

import com.zaltatro.framework.component.service.ServiceRegistry;
import com.zaltatro.framework.router.RouterCallback;

/**
 * Loads the module that serves an interface (the group module's KuqunNavigator, ...) and hands
 * its object to the callback: the one that the module registered in ServiceRegistry, or a failure
 * while the module isn't installed.
 */
public class FlowZoneUtils {

    /** The failure that a load reports while the module isn't installed. */
    public static final String NOT_INSTALLED = "not installed";

    private static final FlowZoneUtils INSTANCE = new FlowZoneUtils();

    public static FlowZoneUtils getInstance() {
        return INSTANCE;
    }

    public <T> void load(Class<T> type, RouterCallback callback) {
        T service = ServiceRegistry.getInstance().get(type);
        if (service != null) {
            callback.onSuccess(service);
        } else {
            callback.onFailure(NOT_INSTALLED);
        }
    }
}
