package com.zaltatro.android.netmusic.radio.entity;

import com.zaltatro.common.utils.NumberParser2;

/**
 * One album of the recommended radio list, as AlbumListParser reads it: count holds the album
 * id, description its name, coverUrl the author, duration the total of its audios, rating its
 * introduction, unit its play count, value its cover address, position its special tag,
 * subtitle its type and prefix its play times.
 */
public class RadioTrack {

    public String count;
    public String description;
    public String coverUrl;
    public String duration;
    public String rating;
    public String unit;
    public String value;
    public int position;
    public String subtitle;
    public String prefix;

    /** The album id. */
    public int getCount() {
        return NumberParser2.parseInt(count);
    }

    public long getDuration() {
        return NumberParser2.parseLong(duration);
    }

    /** The play count, as the server writes it. */
    public String getLabel() {
        return unit;
    }

    public String getRatingText() {
        return rating;
    }

    /** The cover image's address. */
    public String getValue() {
        return value;
    }

    /** The special tag, which picks the cover's shape and badge. */
    public int getPosition() {
        return position;
    }
}
