/*
 * Draws its text itself instead of calling super.onDraw, wrapping by character over as many lines
 * as needed, and places an icon bitmap after the text. onMeasure takes the size from the specs,
 * using 50 px for the height unless it is exact, and sets textWidth as the icon's x. onDraw resets
 * the line counter, draws the text recursively one line at a time, then draws the icon vertically
 * centred.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;

/**
 * 逐行绘制文字，并在文字后绘制HQ图标的TextView
 * 
 * 
 */
public class HQTextView extends TextView {
	private Bitmap bitmap;
	private float textWidth;
	private int viewWidth;
	private int viewHeight;
	private Paint paint;
	/**
	 * Descent minus ascent (ascent is negative) gives the full glyph height. It is computed once,
	 * so later text size changes are not picked up.
	 */
	private float textLineHeight;
	private int lineCount = 1;

	public HQTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HQTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bitmap = BitmapUtil.drawableToBitmap(context.getResources().getDrawable(
				R.drawable.eh8));
		paint = getPaint();
		Paint.FontMetrics fm = paint.getFontMetrics();
		textLineHeight = fm.descent - fm.ascent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is taken from the spec's size whatever its mode.
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
			viewHeight = 50;
		}
		textWidth = paint.measureText(getText().toString());
		// Text wider than the view puts the icon at the right edge: with a view of 300, an icon of
		// 40 and text of 350, the icon is drawn at x=260.
		if (textWidth > viewWidth) {
			textWidth = viewWidth - bitmap.getWidth();
		}
		if (DebugLog.enabled) {
			DebugLog.debug("test", "mWidth=" + viewWidth + " mHeight=" + viewHeight
					+ " mTextWidth=" + textWidth);
		}

		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String str = getText().toString();
		// Resetting the counter makes each draw start again from the first line.
		lineCount = 1;
		drawWrappedText(canvas, str);
		canvas.drawBitmap(bitmap, textWidth, (viewHeight - bitmap.getHeight())/2, paint); // 图片
	}

	private void drawWrappedText(Canvas canvas, String text) {
		if (paint.measureText(text) > viewWidth) {
			String tempStr = "";
			// The baseline is (viewHeight + textLineHeight) / 2 × lineCount, and each wrapped line
			// adds 20.
			lineCount++;
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);

				line.append(ch);
				// The character that overflows is removed from this line and starts the remainder,
				// which is drawn by the recursive call; there is one call per line.
				if (paint.measureText(line.toString()) > viewWidth) {
					line.deleteCharAt(line.length() - 1);
					canvas.drawText(line.toString(), 0,
							(viewHeight + textLineHeight) / 2.0f * (lineCount)
									+ 20, paint);
					tempStr = text.substring(i);
					drawWrappedText(canvas, tempStr);
					return;
				}
			}
		}
		canvas.drawText(text, 0, (viewHeight + textLineHeight) / 2.0f
				* (lineCount), paint);
	}
}
