package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.text.Layout;

import com.zaltatro.android.app.player.comment.views.StateTextView;

/**
 * The text of a comment. With extra line spacing the last line carries empty space below its
 * letters; getBottomEmptyHeight tells how much, so that the comment's layout can leave it out.
 */
public class NoBottomEmptyTextView extends StateTextView {

    public NoBottomEmptyTextView(Context context) {
        super(context);
    }

    /** The pixels between the bottom of the last line's letters and the bottom of the text. */
    public int getBottomEmptyHeight() {
        Layout layout = getLayout();
        int lineCount = layout == null ? 0 : Math.min(layout.getLineCount(), getMaxLines());
        if (lineCount <= 0) {
            return 0;
        }
        int last = lineCount - 1;
        int empty = layout.getLineBottom(last) - layout.getLineBaseline(last) - getPaint().getFontMetricsInt().descent;
        return Math.max(empty, 0);
    }
}
