package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.List;

/**
 * The scrolling tab strip (see the audiobook one it extends) with two conveniences that title-bar
 * strips use: the height of the tab row, and the titles given as a list.
 */
public class SwipeScrollTabView extends com.zaltatro.android.audiobook.widget.SwipeScrollTabView {

    public SwipeScrollTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwipeScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeScrollTabView(Context context) {
        super(context, null);
    }

    /** Makes the tab row (and so its indicator area) height pixels high. */
    public void setIndicatorHeight(int height) {
        SwipeTabView tabs = getSwipeTabView();
        if (tabs == null) {
            return;
        }
        ViewGroup.LayoutParams params = tabs.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        tabs.setLayoutParams(params);
    }

    /** Shows these titles, one tab each. */
    public void setTabArray(List<String> titles) {
        SwipeTabView tabs = getSwipeTabView();
        if (tabs != null) {
            setTabLength(titles == null ? 0 : titles.size());
            tabs.setTabArray(titles);
        }
    }
}
