package com.zaltatro.android.app.event;

/** Posted when a custom skin has been restored; an invalid one means the skin could not be used. */
public class SkinRestoreEvent {

    private final boolean invalid;

    public SkinRestoreEvent(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
