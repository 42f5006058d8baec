package com.zaltatro.android.app.minelist;

/** Asks the cloud playlist page to show its guide dialog (a) or to hide its dimmed guide background. */
public class CloudPlaylistDialogEvent {

    public final boolean a;

    public CloudPlaylistDialogEvent(boolean show) {
        this.a = show;
    }
}
