package com.zaltatro.android.app.player.setting;

import com.zaltatro.android.app.player.config.PlayerStateCallback;
import com.zaltatro.android.app.player.mode.PlayModeHelper;
import com.zaltatro.android.app.player.settings.PlayModes;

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

    /** Tells the listener the mode name. */
    public void fetchContentMode(PlayModes.OnModeResultListener listener) {
        if (listener != null) {
            listener.onResult(modeName);
        }
    }

    /** Tells the listener the mode name, as {@link #fetchContentMode}. */
    public void addModeListener(PlayModeHelper.ModeListener listener) {
        if (listener != null) {
            listener.onModeChanged(modeName);
        }
    }

    /** Tells the callback the mode name, as {@link #fetchContentMode}. */
    public void queryChannelMode(PlayerStateCallback.OnModeCallback callback) {
        if (callback != null) {
            callback.onMode(modeName);
        }
    }
}
