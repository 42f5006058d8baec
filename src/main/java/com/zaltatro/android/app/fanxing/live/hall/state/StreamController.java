package com.zaltatro.android.app.fanxing.live.hall.state;

/**
 * Whether a live list may play the preview stream of its rooms: only while the list is on screen
 * (visible) and playing is allowed (enabled), starting by itself when autoPlay is set.
 */
public class StreamController {
    private boolean visible;
    private boolean enabled;
    private boolean autoPlay;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The preview starts by itself once the list settles. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The preview may play now. */
    public boolean canPlay() {
        return visible && enabled;
    }
}
