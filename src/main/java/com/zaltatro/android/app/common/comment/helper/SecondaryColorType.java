package com.zaltatro.android.app.common.comment.helper;

import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The colour of a comment row's text: the skin's secondary text colour when the row shows the
 * writer's line (vip description) above it, the primary text colour otherwise.
 */
public class SecondaryColorType {

    public static void apply(boolean secondary, TextView content) {
        if (content == null) {
            return;
        }
        content.setTextColor(SkinManager2.getInstance().getColorValue(
                secondary ? SkinColorType.SECONDARY_TEXT : SkinColorType.PRIMARY_TEXT));
    }
}
