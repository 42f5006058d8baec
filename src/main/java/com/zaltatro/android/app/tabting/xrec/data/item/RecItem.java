package com.zaltatro.android.app.tabting.xrec.data.item;

/**
 * An entry of the listen tab's recommendation list. Its item type picks the view: 0 daily
 * recommendation, 1 playlist, 2 live, 3 one-shot ad; discovery entries use their own type codes.
 */
public abstract class RecItem {

    public abstract int getItemType();
}
