package com.zaltatro.android.app.player.runmode.runresult;

/** Callbacks of the run result page. */
public final class RunResultCallbacks {

    private RunResultCallbacks() {
    }

    /** The result page's view: told when its loading state changes. */
    public interface Listener {
        void setLoadingState(boolean loading);
    }
}
