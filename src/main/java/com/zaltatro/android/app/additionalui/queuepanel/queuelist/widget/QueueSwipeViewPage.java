package com.zaltatro.android.app.additionalui.queuepanel.queuelist.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.swipeTab.SwipeViewPage;

/**
 * The pager of the play queue panel (the current queue, then the queues of the history). Its
 * listener decides whether a swipe may turn the page and is told the page that a swipe selected.
 */
public class QueueSwipeViewPage extends SwipeViewPage {

    /** Asked before a swipe turns the page; told the page that the user's swipe selected. */
    public interface OnSwipeListener extends SwipeViewPage.SwipeListener {
        void onSwipeSelected(int position, boolean dragSwitch);

        @Override
        default void onSwipeSelect(int position, boolean smoothScroll) {
            onSwipeSelected(position, smoothScroll);
        }
    }

    public QueueSwipeViewPage(Context context) {
        super(context);
    }

    public QueueSwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page at item: at once when immediately, else scrolling to it when smoothScroll. */
    public void setCurrentItem(int item, boolean immediately, boolean smoothScroll) {
        setCurrentItem(item, !immediately && smoothScroll);
    }
}
