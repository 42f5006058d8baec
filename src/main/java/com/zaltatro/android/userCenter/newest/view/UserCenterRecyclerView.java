package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of a user page's tab (status feed, articles), as the page's layouts name it. It is the
 * tab's scrollable view under the page's sticky header (see getScrollableView of the tabs), so
 * it is a plain vertical RecyclerView whose nested scrolling stays on, which lets the header
 * collapse before the list itself scrolls.
 */
public class UserCenterRecyclerView extends RecyclerView {
    public UserCenterRecyclerView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public UserCenterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public UserCenterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
    }
}
