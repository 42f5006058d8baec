/*
 * Draws a one-line text tip inside a bubble with an arrow, in place of TextView's own rendering:
 * draw paints the arrow bitmap, a rounded frame and tipsText with the TextView's paint. The view's
 * size comes from the measured text width and line height, plus padding and the arrow depth.
 * layout then places the frame, arrow and text baseline for the arrowMode (0 top, 1 left, 2
 * bottom, 3 right). alignToViewDelayed later sets arrowOffset so the arrow points at a target
 * view's center.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;

/**
 * 带箭头的气泡文字提示view，可通过 alignToView 使箭头对准目标view
 */
public class ArrowTipsView extends TextView {

	private Paint framePaint = new Paint();
	private Paint textPaint = null;

	private Bitmap arrowBitmap;

	private float radius = 8f;

	private String tipsText = "";

	private int arrowMode = 0;

	private int arrowWidth;

	private int arrowHeight;

	private RectF frameRect = new RectF();

	private Matrix matrix = new Matrix();

	private float textWidth;

	private float textHeight;

	private float textX = 0, textY = 0;

	private int arrowOffset;

	private float absoluteTextSize = -1;

	/**
	 * super.draw is never called, so the background and TextView's own text layout are not drawn;
	 * the text is a single drawText with no wrapping.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Mode 5 keeps the frame and text but hides the arrow. onMeasure and layoutArrow treat 5
		// like any other unlisted mode, so no strip is reserved.
		if (arrowMode != 5) {
			canvas.drawBitmap(arrowBitmap, matrix, framePaint);
		}
		canvas.drawRoundRect(frameRect, radius, radius, framePaint);
		canvas.drawText(tipsText, textX, textY, textPaint);
	}

	private void initFromAttributes(TypedArray typedArray) {
		if (typedArray != null) {
			arrowMode = typedArray.getInt(2, 0);
			radius = typedArray.getDimensionPixelSize(0, 10);
			typedArray.recycle();
		}
		framePaint.setAntiAlias(true);
		framePaint.setColor(Color.BLACK);

		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cnu);

		arrowWidth = arrowBitmap.getWidth();
		arrowHeight = arrowBitmap.getHeight();

		// The text is copied once here; setTipsText updates only this copy, not getText().
		tipsText = getText().toString();
		// This is the TextView's own paint, so size and color changes made through it apply to the
		// TextView as well.
		textPaint = getPaint();
		// During construction this field still holds -1, so the TextView's text size is used until
		// setAbsoluteTextSize is called.
		if (absoluteTextSize != -1) {
			textPaint.setTextSize(absoluteTextSize);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textPaint.setColor(getTextColors().getDefaultColor());
		textWidth = textPaint.measureText(tipsText);
		// Ascent is negative, so this gives the full line height; ascent -30, descent 8 and
		// leading 0 give 38.
		textHeight = fm.descent - fm.ascent + fm.leading;
	}

	public ArrowTipsView(Context context) {
		super(context);
		initFromAttributes(null);
	}

	public ArrowTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ArrowTips));
	}

	public ArrowTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ArrowTips));
	}

	public void setAbsoluteTextSize(float absoluteTextSize) {
		this.absoluteTextSize = absoluteTextSize;
		if (this.absoluteTextSize != -1 && textPaint != null) {
			textPaint.setTextSize(absoluteTextSize);
			textWidth = textPaint.measureText(tipsText);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			textHeight = fm.descent - fm.ascent + fm.leading;
			requestLayout();
		}
	}

	public void setTipsText(String text) {
		if (this.tipsText.equals(text)) {
			return;
		}
		this.tipsText = text;
		// Only the cached metrics change here; requestLayout lets onMeasure size the view to the
		// new text.
		textWidth = textPaint.measureText(text);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textHeight = fm.descent - fm.ascent + fm.leading;
		requestLayout();
	}

	public void setArrowMode(int mode) {
		if (this.arrowMode == mode) {
			return;
		}
		this.arrowMode = mode;
		requestLayout();
	}

	public void setRadius(float radius) {
		if (this.radius == radius) {
			return;
		}
		this.radius = radius;
		invalidate();
	}

	public void setArrowOffset(int arrowOffset) {
		if (this.arrowOffset == arrowOffset) {
			return;
		}

		this.arrowOffset = arrowOffset;
		layoutArrow();
		invalidate();
	}

	public void setArrowBitmap(int resId) {
		arrowBitmap = BitmapFactory.decodeResource(getResources(), resId);
		arrowWidth = arrowBitmap.getWidth();
		arrowHeight = arrowBitmap.getHeight();
		// arrowHeight feeds onMeasure, so a new bitmap needs a layout pass, not just a redraw.
		requestLayout();
	}

	public void setFrameColor(int color) {
		framePaint.setColor(color);
		framePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		invalidate();
	}

	@Override
	public void setTextColor(int color) {
		// Colors only the shared paint and does not call super, so getTextColors keeps its old
		// value.
		textPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthMeasureSize;
		int height = heightMeasureSize;

		if (widthMeasureMode != MeasureSpec.EXACTLY) {
			if (arrowMode == 1 || arrowMode == 3) {
				// Example: padding 10 + 10 and textWidth 57.3, which rounds to 57, give 77, or 87
				// with a 10 px arrow on the left or right.
				width = getPaddingLeft() + getPaddingRight() + (int) (textWidth + 0.5f) + arrowHeight;
			} else {
				width = getPaddingLeft() + getPaddingRight() + (int) (textWidth + 0.5f);
			}
		}

		if (heightMeasureMode != MeasureSpec.EXACTLY) {
			if (arrowMode == 0 || arrowMode == 2) {
				height = getPaddingBottom() + getPaddingTop() + (int) (textHeight + 0.5f) + arrowHeight;
			} else {
				height = getPaddingBottom() + getPaddingTop() + (int) (textHeight + 0.5f);
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		layoutArrow();
	}

	private void layoutArrow() {
		int width = getWidth();
		int height = getHeight();
		switch (arrowMode) {
		case 0:
			// top
			frameRect.set(0, arrowHeight, width, height);
			matrix.setRotate(0);
			matrix.postTranslate((getWidth() - arrowWidth) / 2 + arrowOffset, 0);
			textX = (getWidth() - textWidth) / 2f;
			// The baseline is placed so the descent ends at the bottom padding; the text is
			// centered horizontally.
			textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
			break;
		case 1:
			frameRect.set(arrowHeight, 0, width, height);
			matrix.setRotate(270, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			matrix.postTranslate((arrowHeight - arrowWidth) / 2, (height - arrowHeight) / 2 + arrowOffset);
			// Centers the text in the area right of the arrow strip: width 120, arrowHeight 10 and
			// textWidth 60 give 25 + 10 = 35.
			textX = (getWidth() - arrowHeight - textWidth) / 2f + arrowHeight;
			textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
			break;
		case 2:
			frameRect.set(0, 0, width, height - arrowHeight);
			matrix.setRotate(180, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			matrix.postTranslate((width - arrowWidth) / 2 + arrowOffset, height - arrowHeight);
			textX = (getWidth() - textWidth) / 2f;
			// The bottom arrow occupies the last arrowHeight pixels, so the baseline moves up by
			// that amount.
			textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent - arrowHeight;
			break;
		case 3:
			frameRect.set(0, 0, width - arrowHeight, height);
			matrix.setRotate(90, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			matrix.postTranslate(getWidth() - arrowHeight + (arrowHeight - arrowWidth) / 2, (height - arrowHeight) / 2
					+ arrowOffset);
			textX = (getWidth() - arrowHeight - textWidth) / 2f;
			textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
			break;
		default:
			matrix.setRotate(0);
			frameRect.set(0, 0, width, height);
			textX = (getWidth() - textWidth) / 2f;
			textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
			break;
		}
	}

	private View alignView;

	public void setAlignView(View alignView) {
		this.alignView = alignView;
	}

	public void alignToView(View targetView) {
		// Still posted to the message queue, so it runs after the current pass, not at once.
		alignToViewDelayed(targetView, 0);
	}

	public void alignToViewDelayed(final View targetView, int delayed) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (targetView == null) {
					return;
				}
				int[] targetLocations = new int[2];
				int[] arrowLocations = new int[2];
				targetView.getLocationOnScreen(targetLocations);
				ArrowTipsView.this.getLocationOnScreen(arrowLocations);

				int align = 0;
				int arrow = 0;
				// Top and bottom arrows compare horizontal centers; left and right arrows compare
				// vertical centers. Other modes leave both values at 0, which resets the offset to
				// 0.
				switch (arrowMode) {
				case 0:
					align = targetLocations[0] + targetView.getWidth() / 2;
					arrow = arrowLocations[0] + getWidth() / 2;
					break;
				case 1:
					align = targetLocations[1] + targetView.getHeight() / 2;
					arrow = arrowLocations[1] + getHeight() / 2;
					break;
				case 2:
					align = targetLocations[0] + targetView.getWidth() / 2;
					arrow = arrowLocations[0] + getWidth() / 2;
					break;
				case 3:
					align = targetLocations[1] + targetView.getHeight() / 2;
					arrow = arrowLocations[1] + getHeight() / 2;
					break;
				}

				// Example: target center x 300, and this view at x 200 with width 120 has center
				// 260, so an offset of 40 moves the arrow 40 px right.
				setArrowOffset(align - arrow);
			}
		}, delayed);
	}
}
