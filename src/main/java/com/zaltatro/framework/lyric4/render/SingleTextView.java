/*
 * Draws one line of text in the config's size, color and typeface. Its measured height is the font
 * height plus a 20dp top padding. Zoomed measuring and layout do nothing, and scaled drawing falls
 * back to the normal draw.
 */
package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lyric4.view.LyricElement;

/**
 * 单行纯文本的View
 */
public class SingleTextView extends LyricElement {

	private Paint.FontMetrics fontMetrics;
	protected int alignMode = 0;
	private float textWidth;
	private float textHeight;
	private String text;
	private LyricConfig style;
	private int totalHeight;
	private int padding;

	private Paint textPaint;

	public SingleTextView(Context context, String text, LyricConfig style) {
		super(context);
		this.text = text;
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setTextSize(style.getTextSize());
		this.textPaint.setColor(style.getTextColor());
		this.textPaint.setTypeface(style.getTypeface());
		this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.fontMetrics = textPaint.getFontMetrics();
		this.style = style;
		this.padding = DisplayUtils.dipToPx(context, 20);
		this.alignMode=this.style.getAlignment();
	}

	@Override
	public void onMeasureContent(int width, int height) {
		// textWidth and textHeight are set only here, so onDraw relies on an earlier measure for
		// centering and for the baseline.
		textWidth = this.textPaint.measureText(text);
		textHeight = fontMetrics.bottom - fontMetrics.top;
		// 高度包含顶部内边距
		totalHeight = ((int) textHeight) + padding;
		setSize(width, totalHeight);
	}

	@Override
	protected void onDrawScaled(Canvas canvas, float percent) {
		// percent is ignored, so the text is drawn at its normal size.
		onDraw(canvas);
	}

	@Override
	public void onMeasureZoomed(int width, int height, float zoomRatio) {
	}

	@Override
	public void onMeasureZoomedMode(int width, int height, float zoomRatio) {
	}

	@Override
	public void onLayoutContent(int left, int top, int right, int bottom) {
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The baseline sits half a text height below the padding and is measured from the outer
		// bounds, while x uses the content bounds.
		float y = getBounds().top + padding + textHeight / 2;
		float x;
		// Mode 1 aligns left; any other value centers the text.
		switch (alignMode) {
			default:
				// 居中
				float gap = getContentBounds().right - getContentBounds().left - textWidth;
				x = getContentBounds().left + gap / 2;
				break;
			case 1:
				// 左对齐
				x = getContentBounds().left;
		}
		canvas.drawText(text, x, y, textPaint);
	}

}
