/*
 * Draws a bubble frame with an arrow around the layout's children: a rounded rectangle, plus an
 * arrow bitmap on the edge chosen by arrowMode (0 top, 1 left, 2 bottom, 3 right; any other value
 * reserves no arrow strip). onMeasure adds the arrow's depth on the axis the arrow sticks out
 * from. onLayout then calls layoutArrow to fit rect and matrix to the final size, and onDraw
 * paints from them.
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
import android.widget.FrameLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;

/**
 * 带箭头的气泡框布局，箭头方向由 arrowMode 决定
 */
public class ArrowTipsFrameLayout extends FrameLayout {

	private Paint paint = new Paint();

	private Bitmap arrowBitmap;

	private float radius = 8f;

	private int arrowMode = 0;

	/**
	 * Size of the unrotated bitmap. arrowHeight is the depth of the arrow strip on every side,
	 * because the sideways modes rotate the bitmap by 90 or 270 degrees.
	 */
	private int arrowWidth;

	private int arrowHeight;

	private RectF rect = new RectF();

	private Matrix matrix = new Matrix();

	private int arrowOffset;

	/**
	 * When a dimension is not EXACTLY, it is rebuilt from the size super.onMeasure just set, which
	 * already includes padding. arrowHeight is added only on the axis the arrow sticks out from: width for modes 1
	 * and 3, height for modes 0 and 2.
	 */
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
				width = (int) (getMeasuredWidth() + 0.5f) + arrowHeight;
			} else {
				width = (int) (getMeasuredWidth() + 0.5f);
			}

		}

		if (heightMeasureMode != MeasureSpec.EXACTLY) {
			if (arrowMode == 0 || arrowMode == 2) {
				height = (int) (getMeasuredHeight() + 0.5f) + arrowHeight;
			} else {
				height = (int) (getMeasuredHeight() + 0.5f);
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(arrowBitmap, matrix, paint);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// Only top and left arrows push the content away from the origin; bottom and right strips
		// lie past it. The shift affects only what super.onDraw draws afterwards.
		switch (arrowMode) {
		case 0:
			canvas.translate(0, arrowHeight);
			break;
		case 1:
			canvas.translate(arrowHeight, 0);
			break;
		default:
			break;
		}
		super.onDraw(canvas);
	}

	private void initFromAttributes(TypedArray typedArray) {
		if (typedArray != null) {
			// Styleable index 2 holds the mode and index 0 the corner radius, which defaults to 10
			// px; after recycle the array must not be used.
			arrowMode = typedArray.getInt(2, 0);
			radius = typedArray.getDimensionPixelSize(0, 10);
			typedArray.recycle();
		}
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cnu);

		arrowWidth = arrowBitmap.getWidth();
		arrowHeight = arrowBitmap.getHeight();

		// ViewGroups skip onDraw by default; without this the frame and arrow are never painted.
		setWillNotDraw(false);

	}

	public ArrowTipsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ArrowTips));
	}

	public ArrowTipsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ArrowTips));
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
		// The view's size does not change, so the matrix is recomputed directly instead of
		// requesting a layout.
		layoutArrow();
		invalidate();
	}

	public void setFrameColor(int color) {
		paint.setColor(color);
		// SRC_IN tints the opaque pixels of the arrow bitmap with the same color, so the arrow
		// matches the rectangle.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super, so getWidth and getHeight already hold the new bounds.
		layoutArrow();
	}

	private void layoutArrow() {
		int width = getWidth();
		int height = getHeight();
		switch (arrowMode) {
		case 0:
			// top
			rect.set(0, arrowHeight, width, height);
			matrix.setRotate(0);
			matrix.postTranslate((width - arrowWidth) / 2 + arrowOffset, 0);
			break;
		case 1:
			// left
			rect.set(arrowHeight, 0, width, height);
			// For a 20x10 bitmap, rotating about its center leaves a 10-wide, 20-tall footprint at
			// x 5..15. Shifting by (10 - 20) / 2 = -5 moves it into the left strip at x 0..10, and
			// the y shift centers it on height / 2.
			matrix.setRotate(270, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			matrix.postTranslate((arrowHeight - arrowWidth) / 2, (height - arrowHeight) / 2 + arrowOffset);
			break;
		case 2:
			// bottom
			rect.set(0, 0, width, height - arrowHeight);
			matrix.setRotate(180, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			matrix.postTranslate((width - arrowWidth) / 2 + arrowOffset, height - arrowHeight);
			break;
		case 3:
			// right
			rect.set(0, 0, width - arrowHeight, height);
			matrix.setRotate(90, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			// With width 100 and a 20x10 bitmap, the rotated footprint at x 5..15 moves by 90 - 5
			// = 85 to x 90..100, which is the right strip.
			matrix.postTranslate(getWidth() - arrowHeight + (arrowHeight - arrowWidth) / 2, (height - arrowHeight) / 2
					+ arrowOffset);
			break;
		default:
			rect.set(0, 0, width, height);
			matrix.setRotate(0);
			break;
		}
	}

	private View alignView;

	public void setAlignView(View alignView) {
		this.alignView = alignView;
	}

}
