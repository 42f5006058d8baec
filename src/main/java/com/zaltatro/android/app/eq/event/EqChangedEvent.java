package com.zaltatro.android.app.eq.event;

/**
 * Posted on the EventBus when a sound effect changes, so that every effect page updates its
 * switches. {@code type} is the effect type of {@link com.zaltatro.android.app.eq.EqStateEvent};
 * {@code data} the item or scene that changed.
 */
public class EqChangedEvent {

    public final int type;
    public final boolean enabled;
    public final Object preset;
    public final Object data;
    /** The change came from outside the page that listens. */
    public boolean external;
    /** A listener has already acted on it. */
    public boolean consumed;
    /** Listeners keep their item states. */
    public boolean silent;
    /** Listeners put items that were playing back to their idle state. */
    public boolean resetStates;

    public EqChangedEvent(int type, boolean enabled, Object preset) {
        this(type, enabled, preset, preset);
    }

    public EqChangedEvent(int type, boolean enabled, Object preset, Object data) {
        this.type = type;
        this.enabled = enabled;
        this.preset = preset;
        this.data = data;
    }
}
