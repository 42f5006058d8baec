/*
 * Carries one flag, fixed at construction, posted by SpecialRadioManager when a radio action
 * changes.
 */
package com.zaltatro.framework.specialradio.event;

public class SwitchSongEvent {
    private boolean canSwitchSong;

    public SwitchSongEvent(boolean canSwitchSong) {
        this.canSwitchSong = canSwitchSong;
    }

    public boolean getCanSwitchSong() {
        return canSwitchSong;
    }
}
