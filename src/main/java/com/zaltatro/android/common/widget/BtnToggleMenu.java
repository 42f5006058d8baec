package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The more-menu button of a list row, as the playlist and program rows name it: a {@link SongItemToggleBtn}. */
public class BtnToggleMenu extends SongItemToggleBtn {

    public BtnToggleMenu(Context context) {
        super(context);
    }

    public BtnToggleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtnToggleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
