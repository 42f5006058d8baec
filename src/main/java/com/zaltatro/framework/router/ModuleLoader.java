package com.zaltatro.framework.router;

import com.zaltatro.android.kuqun.KuqunNavigator;
import com.zaltatro.framework.loader.PlayerStateCallback;
import com.zaltatro.framework.router.loader.FlowZoneUtils;

/**
 * Loads the group (kuqun) module and hands its KuqunNavigator to the caller, through
 * FlowZoneUtils: a failure while the module isn't installed.
 */
public class ModuleLoader {

    private static final ModuleLoader INSTANCE = new ModuleLoader();

    public static ModuleLoader getInstance() {
        return INSTANCE;
    }

    public void load(final PlayerStateCallback callback) {
        FlowZoneUtils.getInstance().load(KuqunNavigator.class, new RouterCallback() {
            @Override
            public void onSuccess(Object navigator) {
                callback.onSuccess(navigator);
            }

            @Override
            public void onFailure(Object reason) {
                callback.onFail(reason);
            }
        });
    }
}
