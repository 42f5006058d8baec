/*
 * Holds one public int play mode, set only through the constructor.
 */
package com.zaltatro.android.app.child;

public class PlayModeItem {
    public int mode;

    public PlayModeItem(int modeStr) {
        this.mode = modeStr;
    }
}
