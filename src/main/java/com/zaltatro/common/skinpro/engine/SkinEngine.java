package com.zaltatro.common.skinpro.engine;

import android.content.res.Resources;

import com.zaltatro.common.skinpro.color.SkinResourceHolder;
import com.zaltatro.common.skinpro.manager.SkinResourceCallback;

import java.io.File;

/** Loads skins for {@link com.zaltatro.common.skinpro.manager.SkinManager}. */
public final class SkinEngine {

    /** The version of the skins built into the app. */
    public static final String BUILT_IN_VERSION = "1";

    private SkinEngine() {
    }

    /** Told when a skin was set, or could not be. */
    public interface SkinChangeListener {

        void onSkinChanged(Resources resources, String skinKey, SkinResourceHolder holder, SkinResourceCallback callback);

        void onSkinChangeFailed(String skinKey, int errorType, SkinResourceHolder holder);
    }

    /**
     * Checks that the skin at {@code path} can be used: a built-in skin (a name, no folder) always
     * can; a downloaded one when its file is there, its version being the file's date.
     */
    public static SkinResourceHolder load(String path) {
        if (path == null || path.indexOf('/') < 0) {
            return new SkinResourceHolder(BUILT_IN_VERSION, SkinResourceHolder.OK);
        }
        File file = new File(path);
        if (!file.isFile()) {
            return new SkinResourceHolder("", SkinResourceHolder.ERROR_FILE_MISSING);
        }
        return new SkinResourceHolder(String.valueOf(file.lastModified()), SkinResourceHolder.OK);
    }
}
