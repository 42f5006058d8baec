package com.zaltatro.android.netmusic.search.host;

import android.view.MotionEvent;
import android.view.View;

/**
 * The header area of the search screen that the result pages lay themselves out against.
 */
public interface SearchPageHost {
    View getHeaderView();

    View getHeaderTopView();

    View getHeaderBottomView();

    View getClassView();

    int getScrollRange();

    int getOverlayHeight();

    void onChildTouch(View v, MotionEvent event);
}
