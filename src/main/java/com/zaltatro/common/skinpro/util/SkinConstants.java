package com.zaltatro.common.skinpro.util;

import android.os.Environment;

/** Names and places of skin files. */
public final class SkinConstants {

    private SkinConstants() {
    }

    /** Prefix of a downloaded skin's name; the rest is its id. */
    public static final String SKIN_PREFIX = "skin_";
    /** Prefix of the path of a skin the user made from a picture of their own. */
    public static final String CUSTOM_SKIN_PREFIX = "custom_";
    /** The folder that holds the downloaded skins. */
    public static final String SKIN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/remix/skin";
    /** Where a skin path given relative to the skin folder starts. */
    public static final String BASE_PATH = SKIN_DIR + "/";
}
