/*
 * A LinearLayout that can fill its whole canvas with the skin's bold-line color before drawing its
 * own content and children, so gaps between children and transparent child backgrounds show that
 * color. setShowBG switches this on or off, and updateSkin reloads the color and redraws.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class UserCenterItemLinearLayout extends LinearLayout implements SkinAware {

	private boolean showBackground = false;
	
	private int lineColor;
	
	public UserCenterItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLineColor();
	}
	
	public UserCenterItemLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadLineColor();
	}

	private void loadLineColor() {
		lineColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
	}

	public void setShowBG(boolean show) {
		showBackground = show;
		// A ViewGroup whose willNotDraw flag is set has its draw() skipped, so the flag is cleared
		// whenever the fill is wanted.
		setWillNotDraw(!show);
	}

	@Override
	public void draw(Canvas canvas) {
		if (showBackground) {
			canvas.drawColor(lineColor);
		}
		super.draw(canvas);
	}

	@Override
	public void updateSkin() {
		lineColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
		// postInvalidate can be called from any thread, so a skin change can trigger the redraw
		// off the UI thread.
		postInvalidate();
	}
}
