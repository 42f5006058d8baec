package com.zaltatro.common.network.c;

/** Makes a value safe for the statistics' "|"- and ";"-separated records. */
public final class MvPageLoader {

    private MvPageLoader() {
    }

    /** null becomes ""; the separators "|" and ";" become "_". */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        return value.replace('|', '_').replace(';', '_');
    }
}
