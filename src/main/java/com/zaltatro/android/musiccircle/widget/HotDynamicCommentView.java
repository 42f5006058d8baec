/*
 * Draws a rounded panel in the skin's bold-line colour, with a title label on a shape of fixed
 * opaque colour. The title shape is made once and never recoloured. The panel shape is kept and
 * only recoloured when updateSkin runs, so skin changes affect the panel but not the title.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class HotDynamicCommentView extends LinearLayout implements SkinAware {
	private TextView titleView;
	private StateTextView stateTextView;

	private GradientDrawable cornerBackground;
	private GradientDrawable lineBackground;

	/**
	 * Both drawable fields start null so the first applyBackground call creates them.
	 */
	public HotDynamicCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		titleView = null;
		stateTextView = null;
		cornerBackground = null;
		lineBackground = null;
		initViews();
	}

	public HotDynamicCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = null;
		stateTextView = null;
		cornerBackground = null;
		lineBackground = null;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.cnn, this, true);
		titleView = findViewById(R.id.mga);
		stateTextView = findViewById(R.id.drp);
		applyBackground();
	}

	@Override
	public void updateSkin() {
		applyBackground();
	}

	private void applyBackground() {
		if (cornerBackground == null) {
			int radius = DisplayUtils.dpToPx(6.0F);
			cornerBackground = new GradientDrawable();
			// Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top-left
			// and bottom-right corners get the 6dp rounding.
			cornerBackground.setCornerRadii(new float[]{
					radius, radius, 0, 0, radius, radius, 0f, 0f
			});
			cornerBackground.setColor(0xFFFF5B5B);
			titleView.setBackground(cornerBackground);
		}

		// Reused across skin changes; only its colour is set again below.
		if (lineBackground == null) {
			lineBackground = new GradientDrawable();
			lineBackground.setCornerRadius(DisplayUtils.dpToPx(6.0F));
		}
		lineBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
		setBackground(lineBackground);
	}
}
