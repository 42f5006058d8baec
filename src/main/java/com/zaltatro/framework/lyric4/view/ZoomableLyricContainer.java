package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.view.View;

/**
 * A lyric container that scrolls inside a view: scrollView is the view whose scroll position and
 * height give the part of the lyric that shows.
 */
public class ZoomableLyricContainer extends LyricContainer {
    protected View scrollView;

    public ZoomableLyricContainer(Context context, View scrollView) {
        super(context);
        this.scrollView = scrollView;
    }
}
