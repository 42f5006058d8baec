package com.zaltatro.android.adjump;

/**
 * What an ad hands to the unified jumper: its jump type, the unified url that carries the jump's
 * parameters as JSON, and its id.
 */
public abstract class AdJumpTarget {

    public abstract String getJumpType();

    public abstract String getUnifiedUrl();

    public abstract int getId();

    /** The id the splash web page is opened with; a splash target's own id. */
    public int getSplashId() {
        return getId();
    }
}
