/*
 * Event carrying one public enabled flag set at construction.
 */
package com.zaltatro.android.app.player.shortvideo.event;

public class ToggleEvent {

    public boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
