/*
 * Display data for an action row: BookActionHolder reads its title, checked state, icon
 * visibility, dp margins and click listener.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.contract;

import android.view.View;

public interface BookItemDisplay {

    //标题
    String getTitle();

    boolean isChecked();

    boolean isIconVisible();

    float getTopMargin();

    float getBottomMargin();

    View.OnClickListener getClickListener();
}
