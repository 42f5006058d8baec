package com.zaltatro.android.recentweek.model;

/**
 * Result of RankSwitchRequest: for a check, whether the user's rank list is shown to others
 * (1 shown, 0 hidden), as the server's "visible" value.
 */
public class RankSwitchResponse extends BaseResult2 {

    private int visible;

    public void setVisible(int visible) {
        this.visible = visible;
    }

    /** The "visible" value of the check: 1 when the rank list is shown. */
    public int getSwitchState() {
        return visible;
    }
}
