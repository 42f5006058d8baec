package com.zaltatro.android.netmusic.bills.comment.util;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * Colours of the comment input boxes, taken from the current skin.
 */
public final class CommentColorHelper {

    private CommentColorHelper() {
    }

    /** The colour of an empty input's hint: the skin's faded text colour. */
    public static int getHintColor() {
        return SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT);
    }
}
