package com.zaltatro.android.app.additionalui.menupanel;

/**
 * The menu panel asks for the fees flow of the song playing: action is the fees action (the kind
 * of purchase), progressRatio how far into the song (0 to 1) the user asked it.
 */
public class MenuPanelFeesEvent {
    private final int action;
    private final float progressRatio;

    public MenuPanelFeesEvent(int action, float progressRatio) {
        this.action = action;
        this.progressRatio = progressRatio;
    }

    public int getAction() {
        return action;
    }

    public float getProgressRatio() {
        return progressRatio;
    }
}
