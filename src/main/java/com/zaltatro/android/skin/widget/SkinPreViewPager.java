package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the skin previews. It asks its callback whether it may still move back or on, so
 * that a swipe past the first or last page goes to the views around it.
 */
public class SkinPreViewPager extends ViewPager {

    public interface NavigationCallback {
        boolean canGoPrevious();

        boolean canGoNext();
    }

    private NavigationCallback navigationCallback;

    public SkinPreViewPager(Context context) {
        super(context);
    }

    public SkinPreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationCallback(NavigationCallback callback) {
        this.navigationCallback = callback;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (navigationCallback == null) {
            return super.canScrollHorizontally(direction);
        }
        return direction < 0 ? navigationCallback.canGoPrevious() : navigationCallback.canGoNext();
    }
}
