package com.zaltatro.android.app.playbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The main row of the playing bar: avatar, title and buttons. */
public class PlayingBarMainLayout extends RelativeLayout {

    public PlayingBarMainLayout(Context context) {
        super(context);
    }

    public PlayingBarMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayingBarMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
