package com.zaltatro.android.app.eq;

/**
 * A request to tell the sound-effect pages that an effect of one type was switched on or off
 * (type 0 viper EQ, 1 singer preset, 2 car, 3 normal EQ, 4 surround; -1 the singer preset ended).
 * {@link EqBroadcaster#send} hands it on as an {@link com.zaltatro.android.app.eq.event.EqChangedEvent}.
 */
public class EqStateEvent {

    public final boolean enabled;
    public final int type;
    /** The preset or scene the effect applies, or null. */
    public final Object preset;
    /** Set when the change came from outside the effect pages (the song switched, a setting). */
    public final boolean external;

    public EqStateEvent(int type) {
        this(false, type, null, false);
    }

    public EqStateEvent(boolean enabled, int type) {
        this(enabled, type, null, false);
    }

    public EqStateEvent(boolean enabled, int type, Object preset) {
        this(enabled, type, preset, false);
    }

    public EqStateEvent(boolean enabled, int type, Object preset, boolean external) {
        this.enabled = enabled;
        this.type = type;
        this.preset = preset;
        this.external = external;
    }
}
