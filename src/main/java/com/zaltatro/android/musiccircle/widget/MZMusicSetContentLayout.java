/*
 * Draws a rounded card with a shadow behind its children, in place of a normal background. The
 * fill and shadow colours are read on every draw, so updateSkin only has to invalidate. The
 * inflated background is cleared to transparent so only the drawn card shows.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MZMusicSetContentLayout extends LinearLayout implements SkinAware {
	public MZMusicSetContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MZMusicSetContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Clearing after inflation drops any background set in the layout file, which super.draw
		// would otherwise paint over the card.
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void updateSkin() {
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		Paint viewPaint = new Paint();
		viewPaint.setColor(MusicZoneUtils.getContentBackgroundColor());
		viewPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		viewPaint.setAntiAlias(true);
		// shadow layers need software rendering
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		viewPaint.setShadowLayer(DisplayUtils.dpToPx(2.0F), 0, 0, SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
		// The rect is inset by 2dp, equal to the shadow blur radius, so the shadow stays on the
		// canvas. For example, a 300x100px canvas at 3px per dp gives a rect from 6,6 to 294,94
		// with 45px corners.
		int offset = DisplayUtils.dpToPx(2.0F);
		int curvature = DisplayUtils.dpToPx(15.0F);
		RectF rectF = new RectF(offset, offset, canvas.getWidth() - offset, canvas.getHeight() - offset);
		canvas.drawRoundRect(rectF, curvature, curvature, viewPaint);

		// Children are drawn after the card so they appear on top of it.
		super.draw(canvas);
	}
}
