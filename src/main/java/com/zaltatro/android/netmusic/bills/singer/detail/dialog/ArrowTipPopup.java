/*
 * A full-screen transparent popup that shows a text tip with an arrow placed under a target area
 * on screen. After construction, updateArrowPosition moves the arrow to sit under a given
 * rectangle, setText fills the tip, and showAutoDismiss displays the popup and closes it again
 * after five seconds. A tap on the tip container or anywhere else on the popup's root view closes
 * it.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class ArrowTipPopup extends PopupWindow {
	private Context context;
	private View contentView;
	private View arrowView;
	private TextView textView;
	private LinearLayout container;

	public ArrowTipPopup(final Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background lets the popup react to outside touches and the back key on older
		// platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(0);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		// Without clipping, the window may extend past the screen edges, so the root view can
		// cover the full display.
		setClippingEnabled(false);

		contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.cge, null);
		setContentView(contentView);

		container = (LinearLayout) contentView.findViewById(R.id.aq3);
		arrowView = container.findViewById(R.id.eqt);
		textView = (TextView) container.findViewById(R.id.equ);

		// The listeners go on both the inner container and the root, so a tap anywhere on the
		// popup closes it.
		setDismissListeners();
	}

	public void setDismissListeners() {
		View.OnClickListener dismissPopup = new View.OnClickListener() {
			public void dismissPopup(View view) {
				dismiss();
			}

			@Override
			public void onClick(View view) {
				try {
					// Tracking is wrapped so that a failure in data collection can never stop the
					// popup from closing.
					DataCollector.getInstance().trackView(view);
				} catch (Throwable e) {
				}
				dismissPopup(view);
			}
		};

		container.setOnClickListener(dismissPopup);
		contentView.setOnClickListener(dismissPopup);
	}

	/**
	 * Precondition: the arrow's layout params must be MarginLayoutParams, or the cast fails. The
	 * left margin centres the arrow under the target, and the top margin places it 10dp below the
	 * target's bottom edge. Example at density 3: arrowWidth is 30px, and with rect.left 100 and
	 * width 60 the left margin is 100 + 30 - 15 = 115.
	 */
	public void updateArrowPosition(final Rect rect, final int width, final int height) {
		int arrowWidth = DisplayUtils.dip2px(10f);
		if (DebugLog.isDebug) {
			DebugLog.log("tipuser", "arrowWidth " + arrowWidth + rect.toShortString() + ",width " + width + ",height " + height);
		}
		((ViewGroup.MarginLayoutParams) arrowView.getLayoutParams()).setMargins(
				(rect.left + width / 2 - arrowWidth / 2),
				(rect.top + height + DisplayUtils.dip2px(10f)), 0, 0);
		// Changing margins has no effect until a new layout pass runs, so one is requested.
		contentView.requestLayout();
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void showAutoDismiss(View anchor) {
		// The location is (0, 0) with no gravity because the popup fills the screen and the
		// arrow's margins do the positioning.
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		// The delayed dismiss is posted to the anchor's queue, so it runs on the UI thread five
		// seconds after the popup is shown.
		anchor.postDelayed(new Runnable(
		) {
			@Override
			public void run() {
				dismiss();
			}
		}, 5000);
	}
}
