package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that turns translucent while pressed, as feedback for a tap on the whole row.
 */
public class AlphaLinearLayout extends LinearLayout {

	private static final float PRESSED_ALPHA = 0.6f;

	public AlphaLinearLayout(Context context) {
		super(context);
	}

	public AlphaLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? PRESSED_ALPHA : 1.0f);
	}
}
