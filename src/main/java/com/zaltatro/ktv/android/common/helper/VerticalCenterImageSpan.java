/*
 * Draws a bitmap inline with text, scaled to the text height and aligned with it. getSize resizes
 * the drawable's bounds to the text height and reports the line metrics of the text, and draw
 * positions the image by those bounds.
 */
package com.zaltatro.ktv.android.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.zaltatro.common.utils.DebugLog;

public class VerticalCenterImageSpan extends ImageSpan {
	
	/**
	 * Extra pixels added to both bounds dimensions; always 0 here.
	 */
	private int padding = 0;
	
	public VerticalCenterImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fontInt) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		FontMetrics fontMetrics = paint.getFontMetrics();
		int textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
		int bitmapHeight = d.getIntrinsicHeight();
		int bitmapWidth = d.getIntrinsicWidth();
		// With no intrinsic height the width is unknown, so the current bounds' right edge is
		// returned unchanged.
		if (bitmapHeight <= 0) {
			if (DebugLog.enabled) {
				DebugLog.debug("VerticalCenterImageSpan", "VerticalCenterImageSpan bitmapHeight <= 0");
			}
			return rect.right;
		}
		// The width keeps the aspect ratio at text height. E.g. a 40x20 bitmap with text height 30
		// gives 40*30/20 = 60.
		int newBitmapWidth = bitmapWidth * textHeight / bitmapHeight;
		rect.set(0, 0, newBitmapWidth + padding, textHeight + padding);
		// Copies the paint's metrics, so the line height follows the text and not the image.
		if (fontInt != null) {
			fontInt.ascent = (int) fontMetrics.ascent;
			fontInt.descent = (int) fontMetrics.descent;
			fontInt.top = (int) fontMetrics.top;
			fontInt.bottom = (int) fontMetrics.bottom;
		}
		return rect.width();
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		FontMetrics fontMetrics = paint.getFontMetrics();
		// Moves the image so its bottom sits on the descent line; since its height is descent -
		// ascent, its top meets the ascent.
		int y2 = y + (int) fontMetrics.descent - d.getBounds().bottom;
		// ALIGN_BASELINE additionally lifts the image by the descent.
		canvas.translate(x, mVerticalAlignment == ALIGN_BASELINE ? y2 - paint.getFontMetricsInt().descent : y2);
		try {
			d.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
	}

}
