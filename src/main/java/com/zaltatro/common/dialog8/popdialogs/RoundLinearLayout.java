/*
 * LinearLayout that clips its drawing to a rounded rectangle. initAttrs reads the corner radius
 * from the round attribute, which defaults to 7 dp, and sets up a white fill paint and a SRC_IN
 * paint. onLayout keeps rect matched to the view's current size. draw paints a white rounded rect
 * into one layer, then draws the children through a second, SRC_IN layer, so only pixels inside
 * the rounded shape show.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;

public class RoundLinearLayout extends LinearLayout {

	protected int radius;
	private final RectF rect = new RectF();
	private final Paint xferPaint = new Paint();
	private final Paint backgroundPaint = new Paint();

	public RoundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public RoundLinearLayout(Context context, AttributeSet attrs, int styleId) {
		super(context, attrs, styleId);
		initAttrs(attrs);
	}

	/**
	 * Returns 0 when the display metrics are missing.
	 */
	protected float dpToPx(Context context, int dp) {
		float px = 0;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (metrics != null) {
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					metrics);
		}
		return px;
	}

	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.RoundLinearLayout);

			// The dimension is truncated to whole pixels. Without the attribute, it falls back to
			// 7 dp.
			radius = (int) a.getDimension(R.styleable.RoundLinearLayout_round,
					dpToPx(getContext(), 7));
			a.recycle();
		} else {
			radius = (int) dpToPx(getContext(), 7);
		}

		xferPaint.setAntiAlias(true);
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		// draw uses rect, so it is reset to the full view size on every layout.
		rect.set(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// A radius of 0 or less draws the children normally, with no clipping.
			if (radius > 0) {
				canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
				canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
				canvas.saveLayer(rect, xferPaint, Canvas.ALL_SAVE_FLAG);
				super.draw(canvas);
				canvas.restore();
				return;
			}
			else {
				super.draw(canvas);
				return;
			}
		} catch (Exception e) {
			// Any exception during drawing is swallowed and logged only in debug builds, and the
			// rest of that frame's drawing is skipped.
			if (DebugLog.isDebug()) {
				DebugLog.e(e);
			}
		}
	}

}
