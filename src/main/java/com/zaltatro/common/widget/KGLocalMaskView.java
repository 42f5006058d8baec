/*
 * A view that fills itself with a vertical two-colour gradient. One end is a solid colour, white
 * in night mode or dark theme and the skin's bold-line colour otherwise. The other end is that
 * colour passed through SkinColorUtils.applyAlpha with 0. isTopView picks the direction: the solid
 * end at the top, or the solid end at the bottom. darkMode is cached by refreshMode, and both
 * updateSkin and setIsTopView refresh it and redraw.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGLocalMaskView extends View implements SkinAware {
	private Paint maskPaint;
	private boolean darkMode;
	/**
	 * Writing this public field directly does not redraw; setIsTopView also invalidates.
	 */
	public boolean isTopView=true;//true：上边   false：下边

	public KGLocalMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	public KGLocalMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initPaint() {
		maskPaint = new Paint();
		refreshMode();
	}

	public void setIsTopView(boolean isTop) {
		isTopView=isTop;
        refreshMode();
		invalidate();
	}

	public void refreshMode() {
		// Cached so onDraw does no theme lookup. It must be refreshed after a theme change, which
		// updateSkin does.
		darkMode = SkinUtils.isNightMode() || SkinUtils.isDarkTheme();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int startColor,endColor;
		if (darkMode) {
			if(isTopView){
				startColor =getResources().getColor(R.color.white);
				endColor = SkinColorUtils.applyAlpha(startColor, 0f);
			}else{
				endColor = getResources().getColor(R.color.white);
				startColor = SkinColorUtils.applyAlpha(endColor, 0f);
			}

		} else {
			if(isTopView){
				startColor =SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
				endColor = SkinColorUtils.applyAlpha(startColor, 0f);
			}else{
				endColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
				startColor = SkinColorUtils.applyAlpha(endColor, 0f);
			}
		}
		// The gradient is rebuilt on every draw, so it always spans the current height. Null
		// positions spread the two colours evenly and CLAMP holds the end colours. For example, a
		// top view 40px tall has the solid colour at y=0 and the faded colour at y=40.
		LinearGradient linearGradient = new LinearGradient(0, 0, 0, h, new int[]{startColor,endColor},
				null, Shader.TileMode.CLAMP);
		maskPaint.setShader(linearGradient);
		canvas.drawRect(0, 0, w, h, maskPaint);
	}

	@Override
	public void updateSkin() {
		refreshMode();
		invalidate();
	}
}
