/*
 * Base type for blacklist entries that carry a type and a time. It maps a local type constant to
 * the server label and source code, and its factory builds the matching subclass from a fetched
 * list entry.
 */
package com.zaltatro.android.recommend.black;

public abstract class BlackItem implements BlackEntry {
    protected long time;

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only SOURCE_SINGER and SOURCE_SONG build items. SOURCE_SONGLIST, unknown types and rejected
     * entries all give null, so callers such as fetchItems must skip nulls.
     */
    public static BlackItem create(int type, BlackListProtocol.ListEntry e) {
        switch (type) {
            case SOURCE_SINGER:
                return SingerItem.fromEntry(e);
            case SOURCE_SONG:
                return BlackSongEntry.fromProtocol(e);

        }

        return null;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * An unknown type yields the empty string.
     */
    public static String typeName(int type) {
        String value = "";
        switch (type) {
            case SOURCE_SINGER:
                value = "singer";

                break;
            case SOURCE_SONGLIST:
                value = "songlist";

                break;
            case SOURCE_SONG:
                value = "song";

                break;
        }

        return value;
    }

    public static final int SOURCE_SONG = 1;
    public static final int SOURCE_SINGER = 2;
    public static final int SOURCE_SONGLIST = 3;


    /**
     * An unknown type yields 0. For example, SOURCE_SONG (1) maps to 3, which fetchPage sends as
     * "source".
     */
    public static int toSourceCode(int type) {
        int code = 0;
        switch (type) {
            case SOURCE_SINGER:
                code = 4;
                break;
            case SOURCE_SONG:
                code = 3;
                break;
            case SOURCE_SONGLIST:
                code = 5;
                break;
        }

        return code;
    }
}
