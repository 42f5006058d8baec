/*
 * Abstract row view that stores the item passed to its constructor; subclasses call bindView
 * themselves once that item is set.
 */
package com.zaltatro.android.netmusic.search.recommend.ui;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseRecommendView<T> extends FrameLayout {
    protected T data;

    public BaseRecommendView(Context context, T data) {
        super(context);
        this.data = data;
    }

    protected abstract void bindView();
}
