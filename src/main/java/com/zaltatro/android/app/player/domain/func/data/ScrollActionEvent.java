package com.zaltatro.android.app.player.domain.func.data;

/** Asks the player page's scrolling panel to move: action says where to. */
public class ScrollActionEvent {
    private final int action;

    public ScrollActionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
