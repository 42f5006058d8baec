package com.zaltatro.fanxing.view.slidingmenu;

import android.content.Context;

/** A sliding menu whose drag may start anywhere on the page, as full-screen players need. */
public class ContentSlidingMenu extends SlidingMenu {

    public ContentSlidingMenu(Context context) {
        super(context);
        getViewAbove().setTouchAnywhere(true);
    }
}
