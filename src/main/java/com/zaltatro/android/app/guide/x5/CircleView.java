/*
 * Draws a filled, anti-aliased circle of the set radius at the view's center, using a color
 * resource until setColor replaces it.
 */
package com.zaltatro.android.app.guide.x5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;

public class CircleView extends View {

	private int radius;
	private Paint paint;

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.az));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Does not invalidate; the new radius shows on the next draw.
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A radius of zero or less draws nothing, which includes the state before setRadius is
		// called.
		if (radius > 0) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		}
	}

}
