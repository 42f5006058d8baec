/*
 * Bridges a ListView's scroll callbacks to a ListExposureHandler, which is what reports the
 * exposures. attachCollector sets the handler and the list and must come first, because onActivate
 * reads the list's adapter to request a delayed exposure. While the list is moving, scroll events
 * go straight to the handler. Once the list is idle, a scroll is passed on only if its range
 * changed, and only after a one-second delay that restarts with each new idle range.
 */
package com.zaltatro.android.audiobook.mainv2.expose.collector;

import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.audiobook.mainv2.base.VisibilityDelegate;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.navigation.ScrollInfo;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ListViewExposeDelegate extends VisibilityDelegate implements AbsListView.OnScrollListener {
    private ListView listView;
    private Subscription scrollSubscription;
    /**
     * Holds the last state from onScrollStateChanged. onScroll uses it to choose between
     * forwarding the event at once and scheduling a delayed report.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Holds the key of the last idle range, written as first-count. It is reset to null on every
     * state change, so the first idle scroll after that always counts as new.
     */
    private String lastRange = "";

    public void attachCollector(ListExposureHandler collector, ListView listView) {
        this.presenter = collector;
        this.listView = listView;
        this.logTag = "ListViewExposeDelegate." + collector.getClass().getSimpleName();
        if (DebugLog.isDebug) {
            DebugLog.log(this.logTag, "attachCollector");
        }
    }

    @Override
    protected void onActivate() {
        disposeListViewExposeDelay(listView.getAdapter());
    }


    /**
     * Compares the range key with lastRange and stores it when they differ. For example, first 4
     * and count 6 give the key 4-6, and a repeated 4-6 returns false. A null lastRange never
     * matches.
     */
    private boolean isNewRange(int firstVisibleItem, int endVisibility) {
        String range = firstVisibleItem + "-" + endVisibility;
        if (range.equalsIgnoreCase(lastRange)) {
            return false;
        } else {
            lastRange = range;
            return true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (presenter != null) {
            presenter.onScrollStateChanged(absListView, scrollState);
        }
        this.scrollState = scrollState;
        if (DebugLog.isDebug) {
            DebugLog.log(logTag, "onScrollStateChanged:" + scrollState);
        }
        // Clearing the range here makes the next idle onScroll schedule a report, even when the
        // range equals the one from before scrolling began.
        lastRange = null;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // As AbsListView.OnScrollListener defines them, i is the first visible position, i1 the
        // visible item count and i2 the total item count.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (this.isNewRange(i, i1)) {
                scheduleScrollExpose(absListView, i, i1, i2);
            }
        } else {
            if (presenter != null) {
                presenter.onScroll(absListView, i, i1, i2);
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.log(logTag, "onScroll:" + i + " ," + i1);
        }
    }

    public void disposeListViewExpose(ListAdapter adapter) {
        if (this.presenter != null && listView != null) {
            presenter.sendListViewExposure(listView);
        }
        if (DebugLog.isDebug) {
            DebugLog.log(logTag, "disposeStaticListViewExpose:");
        }
    }


    /**
     * An adapter that reports no items sends no delayed exposure, and the handler is not called.
     */
    public void disposeListViewExposeDelay(ListAdapter adapter) {
        int count = ExposeHelper.getAdapterCount(adapter);
        if (count <= 0) {
            return;
        }
        if (this.presenter != null) {
            presenter.sendDelayedExposure(adapter);
        }
        if (DebugLog.isDebug) {
            DebugLog.warn(logTag, "disposeStaticListViewExposeDelay:");
        }
    }


    //节流, 禁止频繁上报
    private void scheduleScrollExpose(AbsListView listView, int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
        // Cancels any pending report before scheduling a new one, so a report fires only after one
        // second passes with no newer idle range. The ScrollInfo snapshot keeps the positions from
        // the moment of scheduling.
        SubscriptionUtils.unsubscribe(new Subscription[]{scrollSubscription});
        scrollSubscription = Observable.just(new ScrollInfo(listView, firstVisibleItem, lastVisibleItem, totalItemCount))
                .delay(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ScrollInfo>() {
                    @Override
                    public void call(ScrollInfo scrollInfo) {
                        handleScroll(scrollInfo);
                    }

                    public void handleScroll(ScrollInfo scrollInfo) {
                        // Runs on the main thread after the delay and forwards the captured
                        // positions only if a handler is attached at that time.
                        if (presenter != null) {
                            presenter.onScroll(scrollInfo.listView, scrollInfo.firstPosition, scrollInfo.lastPosition, scrollInfo.itemCount);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // Errors from the delayed stream are only printed.
                        throwable.printStackTrace();
                    }
                });

        if (DebugLog.isDebug) {
            DebugLog.log(logTag, "disposeStaticListViewScroll:" + firstVisibleItem + "/" + lastVisibleItem);
        }
    }


}
