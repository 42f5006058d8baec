package com.zaltatro.common.base.pagechange;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.common.base.MenuCard;

/**
 * What the main screen does as its side menus move: a menu that opens closes the soft keyboard of
 * the page it covers.
 */
public class MenuPageChangeHandler {

    private static final int CONTENT = 1;

    public void onPageSelected(MenuCard menu, int index, int offset) {
        if (index != CONTENT && menu.getContext() instanceof Activity) {
            View focus = ((Activity) menu.getContext()).getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) menu.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (focus != null && imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public void onPageScrolled(MenuCard menu, int index, float offset, int offsetPixels) {
    }
}
