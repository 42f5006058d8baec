package com.zaltatro.android.app.additionalui.menu;

/**
 * The playing bar's menu, as the bar's presenter drives it: whether its ad entry shows, and its reset
 * when a new song starts.
 */
public class PlayerMenuController {

    private boolean adVisible;

    /** An audio ad is playing or has ended: shows or hides the menu's ad entry. */
    public void setAdVisible(boolean visible) {
        adVisible = visible;
    }

    /** A new song started: the menu goes back to its first state, with no ad entry. */
    public void reset() {
        adVisible = false;
    }
}
