package com.zaltatro.android.app.player.sv;

/** Reads the values a player page callback answers with (they come as plain objects). */
public class ArgumentUtils {
    private ArgumentUtils() {
    }

    /** The value as the type the caller expects; a value of another type fails with ClassCastException. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }

    /** The value as it came. */
    public static Object getArg(Object value) {
        return value;
    }
}
