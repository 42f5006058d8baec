/*
 * Supplies preference stores by passing the application context to PrefsRegistry, with a null name
 * for the default store and the caller's name for a named one.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class DefaultStorageProvider implements PrefsProvider {

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final Preferences getStorage() {
        return PrefsRegistry.getInstance(SdkEnv.getAppContext(), null);
    }

    @Override
    public final Preferences getNamedStorage(String name) {
        return PrefsRegistry.getInstance(SdkEnv.getAppContext(), name);
    }
}
