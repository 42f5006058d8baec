/*
 * Builds the list that the pull-to-refresh wrapper hosts, and links the list and the wrapper both
 * ways. createRefreshableView picks a list class by platform level, gives it the standard list id,
 * hands it this wrapper and turns off its own over-scroll effect. On level 9 and up, the list
 * forwards each over-scroll to OverscrollHelper together with the wrapper. Empty-view calls on the
 * list are routed up to the wrapper, which reaches the real ListView method through
 * setEmptyViewInternal. footerRefreshView lets code start an end-side refresh without a gesture.
 */
package com.zaltatro.android.app.fanxing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.EmptyViewMethodAccessor;
import com.zaltatro.common.widget.listview.extra.OverscrollHelper;
import com.zaltatro.common.widget.listview.extra.PullToRefreshAdapterViewBase;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.loading.LoadingManager;

public class VideoFeedPullToRefreshListView extends PullToRefreshListView {

    public VideoFeedPullToRefreshListView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
            // lv is typed as BaseRefreshListView, so both list classes below get the wrapper field
            // and the empty-view routing from it through VideoFeedListView.
            BaseRefreshListView lv;
            if (Build.VERSION.SDK_INT >= 9) {
                lv = new InternalFeedListViewSDK9(context, attrs);
            } else {
                lv = new InternalFeedListView(context, attrs);
            }

            // Set it to this so it can be used in ListActivity/ListFragment
            lv.setId(android.R.id.list);
            // Until this runs, pullToRefreshView is null: setEmptyView calls are dropped and the
            // over-scroll forward passes null.
            lv.setPullToRefreshListView(this);
            ViewCompat.setOverScrollMode(lv, ViewCompat.OVER_SCROLL_NEVER);
            return lv;
    }

    public void footerRefreshView(){// 主动触发一次从底部开始的刷新回调
        // Runs only when idle and both ends are enabled; the mode is left at PULL_FROM_END
        // afterwards, so a second call returns here until the mode is BOTH again.
        if(isRefreshing() || getMode() != PullToRefreshBase.Mode.BOTH)
            return;
        setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        onRefreshing(true);
    }

    public static abstract class BaseRefreshListView extends KgListView implements EmptyViewMethodAccessor {

        PullToRefreshAdapterViewBase<ListView> pullToRefreshView;

        public BaseRefreshListView(Context paramContext, AttributeSet paramAttributeSet) {
            super(paramContext, paramAttributeSet);
        }

        public void setPullToRefreshListView(PullToRefreshAdapterViewBase<ListView> view) {
            pullToRefreshView = view;
        }

        @Override
        public void setEmptyView(View view) {
            // With no wrapper linked, the view is ignored rather than set on the list.
            if (pullToRefreshView != null)
                pullToRefreshView.setEmptyView(view);
        }

        @Override
        public void setEmptyViewInternal(View view) {
            super.setEmptyView(view);
        }

        @Override
        public boolean removeFooterView(View footerView){
            boolean result =  super.removeFooterView(footerView);
            // After the footer is removed, its LoadingManager timer under R.id.dcl is cancelled;
            // the removal result is returned as is.
            LoadingManager.getInstance().cancelTimer(footerView, R.id.dcl);
            return result;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private static class InternalFeedListView extends VideoFeedListView {
        public InternalFeedListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    @TargetApi(9)
    private static class InternalFeedListViewSDK9 extends InternalFeedListView {

        public InternalFeedListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // super runs first, so the caller sees the list's own scroll result; the helper call
            // does not change the return value.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(pullToRefreshView, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }

    }
}
