package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/** The "回复" (reply) entry beside a comment, in the skin's secondary text colour. */
public class CmtReplyView extends TextView {

    public CmtReplyView(Context context) {
        super(context);
    }

    public CmtReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmtReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** As a reply entry it says "回复"; otherwise it keeps the text it was given. */
    public void setIsReplyView(boolean isReplyView) {
        if (isReplyView) {
            setText("回复");
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
    }
}
