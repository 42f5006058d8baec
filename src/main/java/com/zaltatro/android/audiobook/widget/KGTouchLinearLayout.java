/*
 * Reports the raw screen coordinates of every touch event dispatched to this layout to a listener
 * before normal dispatch, and in debug mode logs how long each onDraw pass takes.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zaltatro.common.utils.DebugLog;

public class KGTouchLinearLayout extends LinearLayout {

	/**
	 * Receives each dispatched event's coordinates; it must be set before the first touch reaches
	 * this layout.
	 */
	private TouchListener touchListener;
	private String tag = "MonitorRecyclerView";
	
	public KGTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public KGTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Raw coordinates are relative to the screen, so they do not depend on where this layout
		// sits.
		touchListener.onTouch(ev.getRawX(), ev.getRawY());
		return super.dispatchTouchEvent(ev);
	}
	
	public void setTouchViewListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Elapsed-realtime milliseconds around super.onDraw give the draw cost that is logged
		// under tag.
		long startTime = SystemClock.elapsedRealtime();
		super.onDraw(canvas);
		if (DebugLog.isDebug)DebugLog.printLog(tag, "onDraw:" + (SystemClock.elapsedRealtime() - startTime));	
	}
	
	public interface TouchListener {
		/**
		 * 回调触摸点在屏幕上的坐标
		 * 
		 * @param x
		 * @param y
		 */
		public void onTouch(float x, float y);
	}
}
