package com.zaltatro.android.app.floatwindow;

/**
 * Names, for the overlay permission dialog, the feature that asks for it: the floating player
 * that a page opens over other apps.
 */
public class FloatPermissionSource {
    public static final String NAME = "float_player";

    public String getName() {
        return NAME;
    }

    @Override
    public String toString() {
        return NAME;
    }
}
