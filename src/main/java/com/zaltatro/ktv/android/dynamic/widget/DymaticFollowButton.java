package com.zaltatro.ktv.android.dynamic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The follow button of a karaoke feed row; FollowButtonHolder pairs it with the follow status it shows. */
public class DymaticFollowButton extends TextView {

    public DymaticFollowButton(Context context) {
        super(context);
    }

    public DymaticFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DymaticFollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
