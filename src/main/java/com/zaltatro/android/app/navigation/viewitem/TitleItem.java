/*
 * Heading item of view type 1 with a title and click listener. It also has an expanded flag that
 * starts false because the constructor never sets it. SubTitleItem extends it and only changes the
 * view type.
 */
package com.zaltatro.android.app.navigation.viewitem;

import android.view.View;

import com.zaltatro.android.app.navigation.cards.NavigationItem;

public class TitleItem implements NavigationItem {

    public String title;
    public boolean expanded;
    public View.OnClickListener clickListener;
    public TitleItem( String title, View.OnClickListener clickListener){
        this.title=title;
        this.clickListener =clickListener;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
