package com.zaltatro.android.app.player.comment.views;

import android.content.Context;

import com.zaltatro.common.widget.TitleQuickActionWindow;

/** The "more" menu of a comment or topic page's title: the title bar's action window. */
public class CommentTitleMenuWindow extends TitleQuickActionWindow {

    public CommentTitleMenuWindow(Context context, TitleMenuItemClickListener listener) {
        super(context, listener);
    }
}
