package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The toggle under a long comment: "展开" while the text is collapsed, "收起" while it is open. */
public class CommentExpandIconText extends TextView {

    public CommentExpandIconText(Context context) {
        super(context);
    }

    public CommentExpandIconText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentExpandIconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** collapsed: the text is folded, so the toggle offers to expand it. */
    public void setExpand(boolean collapsed) {
        setText(collapsed ? "展开" : "收起");
    }
}
