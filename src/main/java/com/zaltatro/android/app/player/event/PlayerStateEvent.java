package com.zaltatro.android.app.player.event;

import android.view.View;

/**
 * A change on the player page: what says which one, state the display state (one of View's
 * visibility values) that the playing bar and bottom tab follow.
 */
public class PlayerStateEvent {
    private final short what;
    private final int state;
    /** The online horn (prompt) that the player page shows with this change, or null. */
    private com.zaltatro.android.ksplugin.horn.OnlineHornBean hornBean;
    /** The change only counts while the player page is resumed. */
    private boolean resumeRequired;

    public PlayerStateEvent(int what) {
        this(what, View.VISIBLE);
    }

    public PlayerStateEvent(int what, int state) {
        this.what = (short) what;
        this.state = state;
    }

    /** A change that brings the player page an online horn prompt (null hides it). */
    public PlayerStateEvent(int what, com.zaltatro.android.ksplugin.horn.OnlineHornBean hornBean, boolean resumeRequired) {
        this(what, View.VISIBLE);
        this.hornBean = hornBean;
        this.resumeRequired = resumeRequired;
    }

    public com.zaltatro.android.ksplugin.horn.OnlineHornBean getHornBean() {
        return hornBean;
    }

    public boolean isResumeRequired() {
        return resumeRequired;
    }

    public short getWhat() {
        return what;
    }

    public int getState() {
        return state;
    }

    public boolean isVisible() {
        return state == View.VISIBLE;
    }
}
