package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.view.View;

/**
 * A content page of the playlist screen: the view that the screen puts in its content frame.
 */
public interface SpecialPage {

    View getRootView();
}
