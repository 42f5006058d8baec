package com.zaltatro.android.app.eq.prefs;

/** The key that opens the virtual-surround (multi-room) settings: {@code VirSurroundPrefs.of(new VirSurroundPrefsKey())}. */
public class VirSurroundPrefsKey {

    /** The settings file that the key opens. */
    String getFileName() {
        return "vir_surround_prefs";
    }
}
