// Stand-in for the ad plugin's presence check, an outside plugin that can't be had: no ad plugin is present, so the app's own ad loading runs.
package com.zaltatro.android.adconfig;

/** Whether the ad plugin is present (it then shows the ads itself). */
public class PluginChecker {

    public static boolean isAvailable() {
        return false;
    }
}
