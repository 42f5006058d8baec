/*
 * A pressable slide-menu row built entirely in code. An icon label sits on the left, and a small
 * container to its right holds a hidden image button and a hidden tiny text. A name view fills the
 * rest of the row to the right edge, and a hidden check mark also sits on the right. Each child
 * gets an id, so the RelativeLayout rules can refer to siblings and updateSkin can find the name
 * view again.
 */
package com.zaltatro.android.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.KGTextView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedWhiteTransReLayout;

public class SlideMenuContentItem extends KGPressedWhiteTransReLayout {

	public SlideMenuContentItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public SlideMenuContentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	/**
	 * Set in initLayout before initChildViews, which reads colours and sizes from it.
	 */
	private Resources resources;

	private void initLayout(Context mContext) {
		resources = mContext.getResources();
		int density_padding = resources
				.getDimensionPixelSize(R.dimen.kg_listen_slide_menu_main_padding_left);
		// Same horizontal padding on both sides, none vertically.
		setPadding(density_padding, 0, density_padding, 0);
		setClickable(true);
		setEnable(true);
		setUseSkinColor(true);
		initChildViews(mContext);
	}

	private void initChildViews(Context mContext) {
		// Each RIGHT_OF rule below names an id set on a sibling here, so changing an id means
		// changing every rule that refers to it.
		KGTextView iconLeft = new KGTextView(mContext);
		iconLeft.setId(com.zaltatro.android.remix.R.id.bc1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLeft.setIncludeFontPadding(false);
		iconLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		iconLeft.setTextColor(resources.getColor(com.zaltatro.android.remix.R.color.a63));
		// Left height and left width both get the same icon width dimension.
		iconLeft.setLeftHeight(resources
				.getDimensionPixelSize(R.dimen.kg_listen_slide_menu_main_icon_width));
		iconLeft.setLeftWidth(resources
				.getDimensionPixelSize(R.dimen.kg_listen_slide_menu_main_icon_width));
		iconLeft.setGravity(Gravity.CENTER_VERTICAL);
		iconLeft.setCompoundDrawablePadding(resources
				.getDimensionPixelSize(R.dimen.kg_listen_slide_menu_main_padding_right));
		addView(iconLeft, lp);

		RelativeLayout ltIcon = new RelativeLayout(mContext);
		ltIcon.setId(com.zaltatro.android.remix.R.id.bcl);
		RelativeLayout.LayoutParams ltIconLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Leaves a 5 dp gap between the icon label and the container.
		ltIconLP.setMargins(DisplayUtils.dpToPx(5f), 0, 0, 0);
		
		ltIconLP.addRule(RelativeLayout.RIGHT_OF, com.zaltatro.android.remix.R.id.bc1);
		ltIconLP.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(ltIcon, ltIconLP);

		ImageButton ib_voice = new ImageButton(mContext);
		ib_voice.setId(com.zaltatro.android.remix.R.id.bc2);
		RelativeLayout.LayoutParams ib_voiceLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ib_voice.setBackgroundResource(com.zaltatro.android.remix.R.color.a44);
		// The image button and the small text below are both centred in the container, so they
		// overlap whenever both are shown.
		ib_voiceLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		ib_voice.setScaleType(ScaleType.CENTER_INSIDE);
		ib_voice.setImageResource(com.zaltatro.android.remix.R.drawable.ev8);
		ib_voice.setVisibility(View.GONE);
		// Excluded from accessibility.
		ib_voice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		ltIcon.addView(ib_voice, ib_voiceLP);
		
		

		TextView tvFMSignal = new TextView(mContext);
		tvFMSignal.setId(com.zaltatro.android.remix.R.id.bc3);
		RelativeLayout.LayoutParams tvFMSignalLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvFMSignalLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvFMSignal.setGravity(Gravity.CENTER);
		tvFMSignal.setText("");
		tvFMSignal.setTextColor(resources.getColor(com.zaltatro.android.remix.R.color.a63));
		tvFMSignal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
		tvFMSignal.setVisibility(View.GONE);
		tvFMSignal.setFocusable(false);
		ltIcon.addView(tvFMSignal, tvFMSignalLP);

		SlideSecondNameView tvArrow = new SlideSecondNameView(mContext);
		tvArrow.setId(com.zaltatro.android.remix.R.id.bc5);
		RelativeLayout.LayoutParams tvArrow_LP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The name view matches the parent width, but RIGHT_OF the container and
		// ALIGN_PARENT_RIGHT bound it, so it spans from 7 dp after the container to the right
		// edge, with its content right-aligned.
		tvArrow_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvArrow.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvArrow_LP.addRule(RelativeLayout.CENTER_VERTICAL);
		tvArrow_LP.setMargins(DisplayUtils.dpToPx(7f), 0, 0, 0);
		tvArrow_LP.addRule(RelativeLayout.RIGHT_OF, com.zaltatro.android.remix.R.id.bcl);
		addView(tvArrow, tvArrow_LP);

		// Also aligned to the right edge and hidden at first; being added after the name view, it
		// is drawn over that view's right end when shown.
		ImageView bt = new ImageView(mContext);
		bt.setId(com.zaltatro.android.remix.R.id.bbv);
		RelativeLayout.LayoutParams bt_LP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bt_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bt.setBackgroundResource(com.zaltatro.android.remix.R.color.a44);
		bt_LP.addRule(RelativeLayout.CENTER_VERTICAL);
		bt.setImageResource(com.zaltatro.android.remix.R.drawable.kg_skin_check_mark);
		bt.setVisibility(View.GONE);
		addView(bt, bt_LP);
	}

	@Override
	public void updateSkin() {
		// After the base class reapplies its skin colours, the name view's arrow tint is
		// refreshed; findViewById returns null when no child has that id.
		super.updateSkin();
		SlideSecondNameView tv = (SlideSecondNameView) findViewById(com.zaltatro.android.remix.R.id.bc5);
		if(tv != null) {
			tv.refreshArrowTint();
		}
	}
}
