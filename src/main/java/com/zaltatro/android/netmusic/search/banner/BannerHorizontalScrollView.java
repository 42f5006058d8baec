/*
 * Detects the end of a horizontal scroll by re-checking the scroll position 300 ms after each
 * change, then reports newly visible BannerItemView children to a listener. onScrollChanged
 * records lastScrollX and posts a check; the handler compares the posted position with lastScrollX
 * and reports once they match. exposedItems remembers child indexes already reported, so each
 * index reaches the listener at most once. notifyScrollStop triggers the same report without any
 * scrolling.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerHorizontalScrollView extends HorizontalScrollView {

    /**
     * Holds the view weakly, so delayed checks still queued do not keep a discarded view alive;
     * once the view is gone, messages are ignored.
     */
    public static class ScrollStopHandler extends Handler {
        private WeakReference<BannerHorizontalScrollView> viewRef;

        public ScrollStopHandler(BannerHorizontalScrollView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BannerHorizontalScrollView view = this.viewRef.get();
            if (view == null) {
                return;
            }
            if (msg.what == 1) {
                int lastX = msg.arg1;
                // scrolling has stopped once the position no longer changes
                if (lastX == view.lastScrollX) {
                    view.reportVisibleItems();
                    view.handler.removeMessages(1);
                } else {
                    // The position moved after this check was posted, so another check is queued
                    // 300 ms later carrying the same old position.
                    Message m = Message.obtain();
                    m.arg1 = lastX;
                    m.what = 1;
                    view.handler.sendMessageDelayed(m, 300L);
                }
            }
        }
    }

    public interface OnScrollStopListener {
        void onItemsExposed(List<BannerItemView> exposedViews);
    }

    /**
     * Maps a child index to 1 once that child has been reported; nothing clears it after
     * construction.
     */
    private SparseIntArray exposedItems;

    private ScrollStopHandler handler;

    private int lastScrollX;

    private OnScrollStopListener stopListener;

    public BannerHorizontalScrollView(Context context) {
        super(context);
        this.exposedItems = new SparseIntArray();
        this.handler = new ScrollStopHandler(this);
        this.exposedItems.clear();
    }

    public void setOnScrollStopBannerItemExpose(OnScrollStopListener listener) {
        this.stopListener = listener;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.lastScrollX = l;
        Message message = Message.obtain();
        message.arg1 = l;
        message.what = 1;
        // Dropping every pending check before posting the new one debounces the scroll. For
        // example, after a last scroll change to x=500, the only surviving check fires 300 ms
        // later, finds lastScrollX still 500, and reports.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.sendMessageDelayed(message, 300L);
    }

    public void notifyScrollStop() {
        // Queues the report on the view's message queue instead of running it inside the caller.
        post(new Runnable() {
            public void run() {
                BannerHorizontalScrollView.this.reportVisibleItems();
            }
        });
    }

    private void reportVisibleItems() {
        if (DebugLog.isDebug) {
            DebugLog.d("BannerHorizontalScrollView", "BannerHorizontalScrollView onScrollStop");
        }
        // Expects a single LinearLayout child holding the banners; any other content, or an empty
        // layout, returns without calling the listener.
        if (getChildCount() < 1) {
            return;
        }
        View view = getChildAt(0);
        if (view instanceof LinearLayout) {
            LinearLayout root = (LinearLayout) view;
            if (root.getChildCount() == 0) {
                return;
            }
            Rect visibleRect = new Rect();
            getHitRect(visibleRect);
            List<BannerItemView> itemList = new ArrayList<>();
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                // getLocalVisibleRect is true when any part of the child is on screen. For
                // example, if children 0 to 2 are visible at the first stop and 2 to 4 at the
                // next, only 3 and 4 are reported the second time.
                if (child.getLocalVisibleRect(visibleRect) && this.exposedItems.get(i) != 1) {
                    // Keys by index, not by view, so a new child placed at an index already
                    // reported is never reported.
                    int hashCode = i;
                    if (child instanceof BannerItemView) {
                        this.exposedItems.put(hashCode, 1);
                        itemList.add((BannerItemView) child);
                    }
                }
            }
            OnScrollStopListener onScrollStopListener = this.stopListener;
            // The listener is called even with an empty list when no new banner became visible.
            if (onScrollStopListener != null) {
                onScrollStopListener.onItemsExposed(itemList);
            }
        }
    }
}
