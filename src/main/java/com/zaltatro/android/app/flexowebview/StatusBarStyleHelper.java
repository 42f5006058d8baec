/*
 * Tracks the window's status bar style as 1 when the light flag is set or 2 otherwise, with -1
 * meaning no style held. saveStyle snapshots the current style for restoreSavedStyle, and
 * setPendingStyle stores one for applyPendingStyle. Both apply paths skip when nothing is held or
 * the bar already matches, and otherwise turn the light flag on for 1 and off for any other value.
 * reset clears both.
 */
package com.zaltatro.android.app.flexowebview;

import android.app.Activity;

import com.zaltatro.common.utils.statusbar.StatusBarUtils;

public class StatusBarStyleHelper {
    private int savedStyle = -1;
    private int pendingStyle = -1;
    private Activity activity;

    public StatusBarStyleHelper(Activity activity) {
        this.activity = activity;
    }

    public void saveStyle() {
        this.savedStyle = currentStyle();
    }

    /**
     * Does nothing when no style was saved, or when the current style already equals the saved
     * one.
     */
    public void restoreSavedStyle() {
        if (savedStyle == -1)
            return;

        if (matchesStyle(savedStyle))
            return;

        StatusBarUtils.setLightStatusBar(activity.getWindow(), savedStyle == 1);
    }

    public void setPendingStyle(short style) {
        this.pendingStyle = style;
    }

    public void applyPendingStyle() {
        // Applying does not clear the pending style, so a later call applies it again if the bar
        // has changed since.
        if (pendingStyle == -1)
            return;

        if (matchesStyle(pendingStyle))
            return;

        StatusBarUtils.setLightStatusBar(activity.getWindow(), pendingStyle == 1);
    }

    private boolean matchesStyle(int style) {
        int currentStyle = currentStyle();
        return currentStyle == style;
    }

    // 1 when the light status bar flag (0x2000) is set, otherwise 2
    private int currentStyle() {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        boolean useDarkMode = (flags & 0x2000) > 0;
        
        return useDarkMode ? 1 : 2;
    }

    public void reset() {
        savedStyle = -1;
        pendingStyle = -1;
    }

}
