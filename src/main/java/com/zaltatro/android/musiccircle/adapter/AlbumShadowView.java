/*
 * Draws a filled, anti-aliased light grey circle centred in the view. onSizeChanged stores the
 * size that onDraw reads, so before the first layout both are 0 and the circle has radius 0.
 */
package com.zaltatro.android.musiccircle.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AlbumShadowView extends View {

	private Paint paint;
	int width;
	int height;
	int shadowColor = Color.parseColor("#E5E5E5");

	public AlbumShadowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		paint.setColor(shadowColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}

	public AlbumShadowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Radius comes from the width alone, and integer division rounds down: a 101 by 80 view
		// gets centre (50, 40) and radius 50, so the circle is clipped when the view is shorter
		// than it is wide.
		canvas.drawCircle(width / 2, height / 2, width / 2, paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		height = h;
	}

}
