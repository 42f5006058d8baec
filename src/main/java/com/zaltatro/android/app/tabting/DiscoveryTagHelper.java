package com.zaltatro.android.app.tabting;

import android.content.Context;

/**
 * Gives the x-ting page the tag of its third (radio) tab: the pager's fragment tag and the tab's title.
 * The page's other tags stand in its code as empty strings, and this one keeps the same form.
 */
public class DiscoveryTagHelper {
    private static final String RADIO_TAB_TAG = "";

    public static String showIncomeTag(Context context) {
        return RADIO_TAB_TAG;
    }
}
