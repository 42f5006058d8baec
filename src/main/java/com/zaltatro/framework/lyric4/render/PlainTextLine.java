/*
 * Draws one centred fixed message in place of lyrics: by default a notice that this lyric does not
 * support double-line mode, or the config's custom text when that is not empty. The paint, font
 * metrics and text width are set once in the constructor. Measuring reserves two rows, drawing
 * centres the text, and the zoom measurements do nothing.
 */
package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.common.utils.DisplayUtils;

public class PlainTextLine extends BaseLyricLine{
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint.FontMetrics fontMetrics;
	private String text = "抱歉，该歌词不支持双行模式";
	private float textWidth = 0;

	@Override
	public void onMeasureContent(int parentWidth, int maxHeight) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Height is two font rows, each plus the line spacing, plus the margins. For example, a
		// 22px font with spacing 10 and no margins gives 64.
		this.setSize(parentWidth, (int) ((metrics.bottom - metrics.top + getConfig().getLineSpacing())
				* 2 + getMarginTop() + getMarginBottom()));
	}

	@Override
	public void onLayoutContent(int l, int t, int r, int b) {
	}

	public PlainTextLine(Context c, LyricConfig config) {
		super(c, null, config);
		if(!TextUtils.isEmpty(config.getCustomText())){
			text = config.getCustomText();
		}
		paint.setTextSize(DisplayUtils.dipToPx(context, 16));
		paint.setColor(lyricStyle.getTextColor());
		paint.setTypeface(lyricStyle.getTypeface());
		fontMetrics = paint.getFontMetrics();
		textWidth = paint.measureText(text);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// This baseline puts the glyph box between the top and bottom metrics at the vertical
		// centre of drawRect.
		float baseLine = drawRect.centerY()
				+ (fontMetrics.bottom - fontMetrics.top)
				/ 2 - fontMetrics.bottom;
		float drawX = getContentBounds().left
				+ ((getContentBounds().right - getContentBounds().left) - textWidth)
				/ 2;

		if (lyricStyle.isStrokeEnabled()) {
			// 描边
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setFakeBoldText(true);
			paint.setColor(lyricStyle.getStrokeColor());
			canvas.drawText(text,
					drawX - lyricStyle.getStrokeOffset(),
					lyricStyle.getStrokeOffset() + baseLine, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setFakeBoldText(false);
		paint.setColor(lyricStyle.getTextColor());
		canvas.drawText(text, drawX, baseLine, paint);
	}

	@Override
	public void onMeasureZoomed(int parentWidth, int maxHeight,
			float r) {
	}

	@Override
	public void onMeasureZoomedMode(int parentWidth,
			int maxHeight, float r) {
	}

	@Override
	protected void onDrawScaled(Canvas canvas, float r) {
		onDraw(canvas);
	}
}
