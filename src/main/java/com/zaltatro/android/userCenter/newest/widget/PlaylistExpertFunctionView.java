/*
 * Builds a vertical, centered pair of labels in code: a large 22dp value on top and a 12dp title
 * below it, 5dp apart. setContent fills both labels, and updateSkin recolors them with the primary
 * and secondary skin text colors. The value shows "-" until content arrives.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.special.superior.widget.AlphaLinearLayout;
import com.zaltatro.common.font.FontManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class PlaylistExpertFunctionView extends AlphaLinearLayout implements SkinAware {

	/**
	 * Protected, unlike valueView, so subclasses can reach the title label.
	 */
	protected TextView titleView;
	private TextView valueView;

	public PlaylistExpertFunctionView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public PlaylistExpertFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		setOrientation(VERTICAL);

		valueView = new TextView(getContext());
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		valueView.setIncludeFontPadding(false);
		valueView.setText("-");

		// -2 is LayoutParams.WRAP_CONTENT for both width and height.
		LayoutParams params = new LayoutParams(-2, -2);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		valueView.setLayoutParams(params);
		// Only the value label gets the FontManager typeface. The title keeps the default font.
		valueView.setTypeface(FontManager.getInstance().getTypeface());

		addView(valueView);

		titleView = new TextView(getContext());
		params = new LayoutParams(-2, -2);
		params.topMargin = DisplayUtil.dipToPixel(getContext(), 5.0F);
		titleView.setLayoutParams(params);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
		titleView.setIncludeFontPadding(false);
		// Must run after both labels exist, because updateSkin dereferences titleView as well as
		// valueView.
		updateSkin();
		addView(titleView);
	}

	public void setContent(String title, String value) {
		this.titleView.setText(title);
		this.valueView.setText(value);
	}


	@Override
	protected void drawableStateChanged() {
		// The drawable state is only forwarded while the view is enabled. A disabled view keeps
		// its last drawable state, so any pressed look does not update.
		if (isEnabled()) {
			super.drawableStateChanged();
		}
	}

	@Override
	public void updateSkin() {
		this.valueView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
		this.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
	}
}
