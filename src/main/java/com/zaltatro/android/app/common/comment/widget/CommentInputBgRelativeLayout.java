package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The box around a comment page's input line; its owner swaps the box's background as the input opens and closes. */
public class CommentInputBgRelativeLayout extends RelativeLayout {

    public CommentInputBgRelativeLayout(Context context) {
        super(context);
    }

    public CommentInputBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
