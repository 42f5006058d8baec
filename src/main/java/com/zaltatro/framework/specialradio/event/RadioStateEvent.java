/*
 * Carries three flags about a special radio state change, fixed at construction and posted on the
 * EventBus by SpecialRadioManager when an entity is set or cleared.
 */
package com.zaltatro.framework.specialradio.event;

public class RadioStateEvent {
    private boolean playing;
    private boolean wasRunning;
    private boolean userInitiated;

    public RadioStateEvent(boolean playing, boolean wasRunning, boolean userInitiated) {
        this.playing = playing;
        this.wasRunning = wasRunning;
        this.userInitiated = userInitiated;
    }

    public boolean getPlaying() {
        return userInitiated;
    }

    public boolean getWasRunning() {
        return playing;
    }

    public boolean getUserInitiated() {
        return wasRunning;
    }
}
