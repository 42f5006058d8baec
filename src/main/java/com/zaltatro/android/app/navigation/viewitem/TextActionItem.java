/*
 * List item of view type 4 pairing a label text with a click listener. Both are public fields
 * filled by the constructor.
 */
package com.zaltatro.android.app.navigation.viewitem;

import android.view.View;

import com.zaltatro.android.app.navigation.cards.NavigationItem;

public class TextActionItem implements NavigationItem {
    public String text;
    public View.OnClickListener clickListener;

    public TextActionItem(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
