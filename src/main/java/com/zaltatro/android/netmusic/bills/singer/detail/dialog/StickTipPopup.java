/*
 * A full-screen popup that highlights an on-screen anchor view with a tip and a white stick icon.
 * showAtAnchor computes positions from the anchor's screen location: the container's top and right
 * margins, the right margin of the tip body, and, when the root is a TipMaskLayout, a round hole
 * centred on the anchor. It only lays out the views and does not show the window itself. A tap on
 * the container or the root closes the popup.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.TipMaskLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewUtils;

public class StickTipPopup extends PopupWindow {
	private Context context;
	private View rootView;
	private View bodyView;
	private LinearLayout container;
	private TextView textView;
	private ImageView stickIcon;

	public StickTipPopup(final Context context) {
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
		setClippingEnabled(false);

		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.cf4, null);
		setContentView(rootView);

		container = (LinearLayout) rootView.findViewById(R.id.aq3);
		bodyView = container.findViewById(R.id.eqt);
		stickIcon = (ImageView) container.findViewById(R.id.m12);
		textView = (TextView) container.findViewById(R.id.equ);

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
					DataCollector.getInstance().trackView(view);
				} catch (Throwable e) {
				}
				dismissPopup(view);
			}
		};

		container.setOnClickListener(dismissPopup);
		// Listeners on both the container and the root make any tap close the popup; tracking
		// failures are swallowed first.
		rootView.setOnClickListener(dismissPopup);
	}

	public void showAtAnchor(View anchor, int verticalOffset, int rightMargin) {
		// The icon is a mutated copy, so tinting it white with SRC_IN changes only this copy and
		// not the shared drawable.
		Drawable src = KGApplication.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_stick).mutate();
		src.setColorFilter(
				Color.WHITE, PorterDuff.Mode.SRC_IN);
		stickIcon.setImageDrawable(src);

		int iconWidth = DisplayUtil.dip2px(KGApplication.getContext(), 18);
		ViewUtils.setViewSize(stickIcon, iconWidth, iconWidth);

		// cx is both the radius of the mask hole and the offset used in cy.
		int cx = DisplayUtil.dip2px(KGApplication.getContext(), 16);
		// Example at density 3: cx is 48, and an anchor 150px high gives cy = 75 - 48 = 27.
		int cy = (anchor.getHeight() / 2 - cx);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		ViewGroup.LayoutParams lp = container.getLayoutParams();
		if (null != lp && lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
			params.gravity = Gravity.RIGHT;
			int dy = DisplayUtil.dip2px(KGApplication.getContext(), 44);
			// The top margin is anchorY - 44dp + cy - verticalOffset. Example: anchorY 600 with cy
			// 27 and no offset gives 600 - 132 + 27 = 495. The margins are applied only when the
			// container sits in a LinearLayout.
			params.setMargins(0, location[1] - dy + cy - verticalOffset, rightMargin, 0);
		}
		container.setGravity(Gravity.RIGHT);

		// The margin lines the body up with the anchor's horizontal centre, shifted by 5dp and
		// half the body's width as last laid out. Example: screen 1080, anchor x 900 and width
		// 120, rightMargin 30, 5dp = 15, body width 200: 1080 - 900 - 30 - 60 - 15 + 100 = 75.
		int margin = DisplayUtil.getScreenWidth(KGApplication.getContext()) - location[0] - rightMargin - anchor.getWidth() / 2 - DisplayUtil.dip2px(KGApplication.getContext(), 5) + bodyView.getWidth() / 2;
		((ViewGroup.MarginLayoutParams) bodyView.getLayoutParams()).setMargins(0, 0, margin, 0);

		if (rootView instanceof TipMaskLayout) {
			((TipMaskLayout) rootView).setHole(location[0] + anchor.getWidth() / 2, location[1] + anchor.getHeight() / 2, cx);
		}
		// New margins and the hole take effect only after a layout pass.
		rootView.requestLayout();
	}
}
