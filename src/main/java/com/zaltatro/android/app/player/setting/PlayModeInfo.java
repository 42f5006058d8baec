package com.zaltatro.android.app.player.setting;

/**
 * What the player is playing at the moment, by mode name ("Normal", "LongAudio", "Radio",
 * "SpecialRadio", "KuqunMode"), and whether the playback service has settled on a mode yet.
 */
public class PlayModeInfo {
    /** False until the service knows its content mode ("NotInit"). */
    public final boolean initialized;
    public final String modeName;
    /** The same name as modeName, under the name the player page reads. */
    public final String contentMode;

    public PlayModeInfo(boolean initialized, String modeName) {
        this.initialized = initialized;
        this.modeName = modeName;
        this.contentMode = modeName;
    }
}
