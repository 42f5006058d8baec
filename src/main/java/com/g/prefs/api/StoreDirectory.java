package com.g.prefs.api;

import java.io.File;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

/**
 * A folder, usually on external storage, that holds preference stores as files: one file per
 * preference name, so that a copy survives when the app's own SharedPreferences are lost.
 */
@SdkMark(code = 54)
public class StoreDirectory {
    static {
        SdkLoadIndicator_54.trigger();
    }

    private final File folder;

    public StoreDirectory(String path) {
        this.folder = new File(path);
    }

    /** Opens (and loads) the store named name in this folder; mode is kept for symmetry with Context. */
    public Preferences openPreferences(String name, int mode) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new FilePreferences(new File(folder, name + ".prefs"));
    }
}
