/*
 * Builds the refreshable view of a vertical pull-to-refresh container as a LoadMoreListView with
 * id android.R.id.list and platform overscroll turned off. On Gingerbread and later the list also
 * passes each overscroll step to OverscrollHelper for the container; older versions get only the
 * touch-interception subclass. Both list classes let a static flag on RecViewPager force the list
 * to take over a gesture.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.app.tabting.recommend.RecViewPager;
import com.zaltatro.common.widget.listview.extra.OverscrollHelper;
import com.zaltatro.common.widget.listview.extra.PullToRefreshAdapterViewBase;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

public class LoadMoreListView2 extends PullToRefreshAdapterViewBase {
	public LoadMoreListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		View listView = createListView(context, attrs);
		return listView;
	}

	@Override
	public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return PullToRefreshBase.Orientation.VERTICAL;
	}

	protected LoadMoreListView createListView(Context context, AttributeSet attrs) {
		LoadMoreListView lv;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			lv = new OverscrollListView(context, attrs);
		} else {
			lv = new TouchInterceptListView(context, attrs);
		}
		lv.setId(android.R.id.list);

		ViewCompat.setOverScrollMode(lv, ViewCompat.OVER_SCROLL_NEVER);
		return lv;
	}

	class TouchInterceptListView extends LoadMoreListView {

		public TouchInterceptListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		//支持拦截触摸事件
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// The flag is cleared on down, up and cancel but left alone during moves, so only a
			// move can find it true; a down is never intercepted here.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					RecViewPager.interceptListTouch = false;
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					RecViewPager.interceptListTouch = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					RecViewPager.interceptListTouch = false;
					break;
				default:
					break;
			}
			// Intercepting sends the rest of the gesture to this list instead of its children.
			if (RecViewPager.interceptListTouch) return true;
			return super.onInterceptTouchEvent(ev);
		}
	}

	class OverscrollListView extends TouchInterceptListView {

		public OverscrollListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
									   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
									   int maxOverScrollY, boolean isTouchEvent) {

			// The list's own result is returned; the helper call after it does not change what is
			// returned.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(LoadMoreListView2.this, deltaX, scrollX, deltaY, scrollY,
					isTouchEvent);

			return returnValue;
		}
	}

}
