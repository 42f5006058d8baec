package com.zaltatro.fanxing.allinone.watch.category.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A label on a live-room card: its id, name and colour ("#RRGGBB" or "#AARRGGBB"), or an image
 * (tagUrl) to show instead of text. Read with Gson, so the field names are the JSON keys.
 */
public class FAMusicTagEntity implements Serializable {
    private static final Pattern COLOR = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    /** Used when the tag's own colour is missing or unreadable: the first tag, then the others. */
    private static final String FIRST_TAG_COLOR = "#FF6E6E";
    private static final String OTHER_TAG_COLOR = "#7C8DFF";

    public int tagId;
    public String tagName;
    public String tagColor;
    public String tagUrl;

    /** A text tag shows when it has a name; otherwise its image, if any, is shown. */
    public boolean canShowTag() {
        return !TextUtils.isEmpty(tagName);
    }

    /** The tag's colour when Color.parseColor can read it, else the default for its place. */
    public String getSafeColor(boolean first) {
        if (tagColor != null && COLOR.matcher(tagColor.trim()).matches()) {
            return tagColor.trim();
        }
        return first ? FIRST_TAG_COLOR : OTHER_TAG_COLOR;
    }
}
