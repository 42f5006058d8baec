package com.zaltatro.android.setting.event;

/**
 * Posted on the EventBus when the download of a recommended app changes state: the state, and
 * which of the app's buttons (1 or 2; 0 for none) the change concerns.
 */
public class DownloadStateEvent {
    public final int state;
    public final int type;

    public DownloadStateEvent(int state) {
        this(state, 0);
    }

    public DownloadStateEvent(int state, int type) {
        this.state = state;
        this.type = type;
    }
}
