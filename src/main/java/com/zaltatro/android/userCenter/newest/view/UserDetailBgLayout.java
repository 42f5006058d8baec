package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The background area at the top of the user detail dialog, named by its layout; the dialog only
 * moves it (up by the status bar's height) and holds its views.
 */
public class UserDetailBgLayout extends FrameLayout {
    public UserDetailBgLayout(Context context) {
        super(context);
    }

    public UserDetailBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserDetailBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
