package com.zaltatro.framework.service.ipc.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a song's display name, "Artist - Title", into its artist and its title. The first
 * " - " separates them (a hyphen or dash with spaces around it; "A-B" without spaces stays one
 * title, so titles such as "K-Pop" are not cut). A name without a separator is all title.
 */
public class SongNameParser {

    private static volatile Pattern separator;

    private static Pattern separator() {
        if (separator == null) {
            init();
        }
        return separator;
    }

    /** Prepares the separator's pattern ahead of the first parse. */
    public static void init() {
        if (separator == null) {
            separator = Pattern.compile("\\s+[-\u2013\u2014\uff0d]\\s+");
        }
    }

    /**
     * {artist, title}, never null and always two entries: "Adele - Hello" gives {"Adele", "Hello"},
     * "Hello" gives {"", "Hello"}, null gives {"", ""}.
     */
    public static String[] parse(String displayName) {
        if (displayName == null) {
            return new String[] {"", ""};
        }
        String name = displayName.trim();
        Matcher m = separator().matcher(name);
        if (m.find()) {
            return new String[] {name.substring(0, m.start()).trim(), name.substring(m.end()).trim()};
        }
        return new String[] {"", name};
    }

    public static String parseArtistName(String displayName) {
        return parse(displayName)[0];
    }

    public static String parseTrackName(String displayName) {
        return parse(displayName)[1];
    }

    /** The name with its separator written as " - ": "A  –  B" gives "A - B". */
    public static String formatName(String displayName) {
        String[] parts = parse(displayName);
        return parts[0].length() == 0 ? parts[1] : parts[0] + " - " + parts[1];
    }
}
