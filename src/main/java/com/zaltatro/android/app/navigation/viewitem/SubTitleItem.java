/*
 * A TitleItem that keeps the title, listener and expanded flag but reports view type 3 instead of
 * 1.
 */
package com.zaltatro.android.app.navigation.viewitem;

import android.view.View;

public class SubTitleItem extends TitleItem {
    public SubTitleItem(String title, View.OnClickListener clickListener) {
        super(title, clickListener);
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
