// Stand-in for the ks plugin's host side, an outside plugin that can't be had: no plugin is present, so the app never runs in plugin mode.
package com.zaltatro.android.ksplugin;

/** Whether the app runs inside the ks plugin (where its own banners are left out). */
public class KsPluginHelper {

    public static boolean isPluginMode() {
        return false;
    }
}
