package talvarix.internal;

import sdk.SdkMark;

/** Gives the SDK's preference stores: the default one, or one by name. */
@SdkMark(code = 58)
public interface PrefsProvider {
    Preferences getStorage();

    Preferences getNamedStorage(String name);

    default Preferences getPreferences() {
        return getStorage();
    }

    default Preferences getDefault() {
        return getStorage();
    }

    default Preferences getPrefs() {
        return getStorage();
    }

    default Preferences getPrefs(String name) {
        return getNamedStorage(name);
    }

    default Preferences getNamedPreferences(String name) {
        return getNamedStorage(name);
    }
}
