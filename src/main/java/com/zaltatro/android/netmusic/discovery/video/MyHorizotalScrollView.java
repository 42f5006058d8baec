package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The strip of a video's thumbnails: it tells its listener each new horizontal scroll position. */
public class MyHorizotalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScrollChanged(int x);
    }

    private ScrollListener scrollListener;

    public MyHorizotalScrollView(Context context) {
        super(context);
    }

    public MyHorizotalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l);
        }
    }
}
