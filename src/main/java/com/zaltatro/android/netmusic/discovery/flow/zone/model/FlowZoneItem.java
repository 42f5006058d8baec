package com.zaltatro.android.netmusic.discovery.flow.zone.model;

/**
 * An entry of a zone list (the discovery flow). favView is the row it shows as: 1 the header,
 * 2 the login tip, 3 the footer, 4 to 10 the rows that the zone adapter builds. ListView needs
 * every value below the adapter's view type count (12).
 */
public class FlowZoneItem {
    /** The poster and the text. */
    public static final int ROW_TEXT = 4;
    /** The poster, the text and a picture. */
    public static final int ROW_PICTURE = 5;
    /** A video or MV with its cover. */
    public static final int ROW_VIDEO = 6;
    /** A song, playlist, album or karaoke work with its cover. */
    public static final int ROW_MUSIC = 7;
    /** The mark after the newest batch. */
    public static final int ROW_PLACEHOLDER = 8;
    /** The users recommended to follow. */
    public static final int ROW_REC_FOLLOW = 9;
    /** The users near by recommended to follow. */
    public static final int ROW_REC_ADDRESS = 10;

    public int favView = ROW_TEXT;

    /** The row of a feed item of the given kind (see FlowBeanParser for the kinds). */
    public static int rowOf(int type) {
        switch (type) {
            case 6:
            case 10:
                return ROW_VIDEO;
            case 3:
            case 8:
            case 9:
            case 11:
                return ROW_MUSIC;
            case 4:
            case 5:
            case 7:
                return ROW_PICTURE;
            default:
                return ROW_TEXT;
        }
    }
}
