package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.zaltatro.common.widget.FlowLayout;

/**
 * The tag row over the song's comments ("all", "hot", the topic tags): the tags flow into lines,
 * at most as many as setMaxLine allows. A tag may be as wide as the row inside its side padding.
 */
public class CommentTopTagFlowLayout extends FlowLayout {
    /** The row's padding on each side, in dp. */
    private static final int SIDE_PADDING_DP = 12;

    public CommentTopTagFlowLayout(Context context) {
        super(context);
    }

    public CommentTopTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTopTagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True when a tag of this width fits on one line of the row (the screen less the side padding). */
    public static boolean isWidthAllowed(int width) {
        android.util.DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int room = metrics.widthPixels - Math.round(2 * SIDE_PADDING_DP * metrics.density);
        return width > 0 && width <= room;
    }
}
