/*
 * Records where a touch went down and, for as long as the gesture stays undecided, keeps ancestors
 * from intercepting it. Each MOVE is measured against that down point, not the previous MOVE. Up
 * or cancel always hands control back, and every event still reaches the RecyclerView's own
 * dispatch.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 处理手势分发：按下时禁止父容器拦截，竖直滑动超过阈值时放开
 */
public class DynamicRecyclerView extends RecyclerView {
	private float lastTouchY = 0;
	private float lastTouchX = 0;
	private float touchSlop = 0;

	public DynamicRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop();
	}

	public DynamicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop();
	}

	private void initTouchSlop(){
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// The slop is in pixels, scaled for this device's density.
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getAction is used unmasked, so pointer-down and pointer-up events of a second finger
		// match no case and change nothing here.
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getY();
			lastTouchX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			float x = ev.getX();
			// The last-touch fields are set only on DOWN, so these are distances from the down
			// point; e.g. down at y=500, move to y=470 gives dy=30, which with dx=5 and a slop of
			// 24 releases the parent.
			float dy = lastTouchY - y;
			float dx = lastTouchX - x;
			if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop) {// 说明竖直滑动
				ViewParent parent = getParent();
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
