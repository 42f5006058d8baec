/*
 * A base load-failure layout that switches its visibility on LoadCallback events and reports a
 * load failure to LoadReporter at most once per instance. Attaching to a window starts a 60-second
 * timer. The single report comes from whichever happens first: the first dispatchDraw, the timer
 * firing, detaching, or reportNow. The dismissed flag set by onAttached suppresses the report, and
 * so does a missing network connection.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class KGLoadFailureCommonViewBase extends RelativeLayout implements LoadCallback {

	private boolean dismissed = false;
	/**
	 * Replaced from PageIdHelper on window attach whenever canReport returns true.
	 */
	private int pageId = 528178838;
	/**
	 * -1 means no attach time was recorded, in which case the reported cost is 0.
	 */
	private long attachTime = -1;

	public KGLoadFailureCommonViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KGLoadFailureCommonViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getPageId() {
		return PageIdHelper.getPageId(this);
	}

	@Override
	public void onLoadFailed() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadFailedWithMessage(String msg) {
		setVisibility(View.VISIBLE);
	}

	/** The plain look of the view: its content centred, and hidden until a load fails. */
	public void initDefaultStyle() {
		setGravity(android.view.Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void show(int errIconRes, String msg) {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onContentShown() {
		setVisibility(View.GONE);
	}

	@Override
	public void onAttached() {
		// This is the LoadCallback event, not a window attach. Once it sets the flag,
		// reportFailure sends nothing.
		dismissed = true;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Set before the suppression checks, so a suppressed attempt also uses up the single report.
	 * For example, a first draw with no network means the later timer sends nothing.
	 */
	private boolean reported = false;// 防止重复上报
	/**
	 * Bound to the main looper, so the timeout task runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean drawn = false;// 这个控件是否已经上屏过

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			reportFailure(true);
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// dispatchDraw runs only when the view is actually drawn, so this first report marks the
		// failure view reaching the screen and is sent as not delayed.
		if (!drawn) {
			// 首次上屏时上报
			reportFailure(false);
		}
		drawn = true;
	}

	private void reportFailure(boolean delayed) {
		if(reported) {// 防止重复上报
			if (DebugLog.DEBUG) {
				DebugLog.log("VerboseInfo", "这个控件已经自动上报过一次，不再上报");
			}
			return;
		}
		reported = true;
		// 页面已经主动上报，或者当前没有网络，不需要上报
		if (isDismissed() || !DisplayUtils.isNetworkAvailable(getContext())) {
			if (DebugLog.DEBUG) {
				DebugLog.log("VerboseInfo", String.format("页面已经主动上报 或者 当前没有网络, pageId: %d", pageId));
			}
			return;
		}

		// The cost is the elapsed real time since the window attach. For example, an attach at
		// 10000ms and a report at 12500ms gives 2500.
		long costTime = this.attachTime == -1 ? 0 : SystemClock.elapsedRealtime() - attachTime;
		LoadReporter.getInstance().reportLoadResult(delayed, pageId, 0, true, costTime, true, false, this.hashCode(), 0, 0, "", 0, "", "", "");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A subclass returning false from canReport skips the timer and keeps the default page id
		// and attach time.
		if (!canReport()) {
			return;
		}
		attachTime = SystemClock.elapsedRealtime();
		pageId = PageIdHelper.getPageId(this);
		// 启动一个定时器，60秒后自动上报
		handler.postDelayed(timeoutTask, 60 * 1000);
		if (DebugLog.DEBUG) {
			DebugLog.log("VerboseInfo", String.format("网络异常统计开始计时，60秒内不展示网络出错就上报, pageId: %d", pageId));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The reported flag already prevents a second send, so removing the pending timer
		// afterwards only stops a useless callback.
		reportFailure(true);
		handler.removeCallbacks(timeoutTask);
	}

	/**
	 * 立即上报，并且停止自动上报
	 */
	public void reportNow() {
		reportFailure(true);
		handler.removeCallbacks(timeoutTask);// 移除自动上报队列
	}

	public boolean canReport() {
		// Subclasses may override this to turn off the timed report.
		return true;
	}
}
