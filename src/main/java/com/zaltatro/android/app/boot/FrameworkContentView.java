package com.zaltatro.android.app.boot;

import android.content.Context;
import android.widget.FrameLayout;

import com.zaltatro.common.base.MenuCard;

/**
 * The content view of a frame activity: it holds the menu card (the pages, the side menus and the
 * bars and panels laid over the pages).
 */
public class FrameworkContentView extends FrameLayout {

    private final MenuCard menuCard;

    public FrameworkContentView(Context context, MenuCard menuCard) {
        super(context);
        this.menuCard = menuCard;
        addView(menuCard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MenuCard getMenuCard() {
        return menuCard;
    }
}
