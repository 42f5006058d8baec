package com.zaltatro.android.app.tabting.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The listen tab's two-row playlist card (the "special" module at count 2, view type 8): the
 * playlists listed vertically, one per row, with the visibility checks of TingRecommendHolder
 * that the exposure tracker uses.
 */
public class SpaceHolder extends TingRecommendHolder {

    public SpaceHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment, LinearLayout.VERTICAL, 1);
    }
}
