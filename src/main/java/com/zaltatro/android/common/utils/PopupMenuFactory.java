package com.zaltatro.android.common.utils;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

/** Makes the empty menu that a song's right menu (RightMenuBuilder) is filled into. */
public class PopupMenuFactory {

    public static Menu createMenu(Context context) {
        return new MenuBuilder(context);
    }
}
