/*
 * List item of view type 7 that carries a click listener and a position. The one-argument
 * constructor leaves position at its initial 0.
 */
package com.zaltatro.android.app.navigation.viewitem;

import android.view.View;

import com.zaltatro.android.app.navigation.cards.NavigationItem;

public class ActionItem2 implements NavigationItem {
    public int position=0;
    public View.OnClickListener clickListener;

    public ActionItem2(int pos, View.OnClickListener clickListener) {
      this.position=pos;
        this.clickListener = clickListener;
    }

    public ActionItem2(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public int getViewType() {
        return 7;
    }
}
