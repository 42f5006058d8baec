/*
 * Draws a dark rounded panel behind its children, with an arrow on the right edge pointing at the
 * vertical centre of an anchor rectangle, and turns a release near that arrow into a callback.
 * setAnchor converts the anchor into a local arrowY. onDraw builds the outline from it, falling
 * back to a plain rounded rectangle when there is no valid arrowY. Building the arrow outline also
 * sets touchArea, which onInterceptTouchEvent checks on ACTION_UP; the plain outline empties it.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class IndicatorLayout extends RelativeLayout {
	/**
	 * Arrow depth in dp; init converts it to arrowSize in pixels, which is also the width kept
	 * free on the right for the arrow.
	 */
	private int arrowHeight = 5;
	private int arrowSize;
	private int lineWidth;
	private int strokeWidth;
	private int cornerRadius;
	/**
	 * -1 means no arrow position; only non-negative values draw the arrow.
	 */
	private int arrowY = -1;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	private Rect anchorRect;
	private int fillColor;
	private int lineColor;
	private int anchorOffset;
	private RectF touchArea = new RectF();
	private OnTouchAreaClickListener touchListener;

	public IndicatorLayout(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public IndicatorLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	public void setOnTouchAreaClickListener(OnTouchAreaClickListener listener) {
		this.touchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (DebugLog.isDebug) {
			DebugLog.debug("indicatorlayout", "touch event " + touchArea.contains(ev.getX(), ev.getY()));
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) { // 拦截指定区域点击事件的处理
			// When the release lands in touchArea and a listener is set, the listener fires and
			// the event is intercepted, so the child under the finger gets a cancel instead of the
			// up.
			if (touchArea.contains(ev.getX(), ev.getY())) {
				if (this.touchListener != null) {
					this.touchListener.onTouchAreaClick();
				} else {
					return super.onInterceptTouchEvent(ev);
				}

			} else {
				return super.onInterceptTouchEvent(ev);
			}

			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	private void init() {
		// A ViewGroup skips onDraw unless this flag is cleared.
		this.setWillNotDraw(false);
		this.fillColor = Color.parseColor("#F2222222");

		this.lineColor = SkinManager2.getInstance()
				.getColor(SkinColorType.LINE);

		this.arrowSize = DisplayUtils.dip2px(getContext(), this.arrowHeight);

		this.lineWidth = DisplayUtils.dip2px(getContext(), 1);
		this.strokeWidth = DisplayUtils.dip2px(getContext(), 0.5f);
		this.cornerRadius = DisplayUtils.dip2px(getContext(), 7.7f);

		this.strokePaint.setColor(this.lineColor);
		this.strokePaint.setStrokeWidth(this.strokeWidth);
		this.strokePaint.setStyle(Paint.Style.STROKE);

		this.fillPaint.setColor(this.fillColor);
		this.fillPaint.setStyle(Paint.Style.FILL);
	}

	public void setAnchor(Rect rect, int offset) {
		this.anchorRect = rect;
		this.anchorOffset = offset;
		updateArrowY();
		invalidate();
	}

	private void updateArrowY() {
		if (this.anchorRect == null) {
			this.arrowY = -1;
		} else {
			// arrowY becomes centerY minus anchorOffset: an anchor from top 300 to bottom 340 with
			// offset 250 gives 50 + 320 - 300 = 70. If top minus offset is 0 or less, arrowY keeps
			// its previous value.
			int animationTop = this.anchorRect.top - this.anchorOffset;
			if (animationTop > 0) { // 避免arrowY为负
				this.arrowY = animationTop + this.anchorRect.centerY() - this.anchorRect.top;
			}
		}
	}

	protected void onDraw(Canvas canvas) {
		Path t = getPath();
		if (t != null) {
			canvas.save();
			canvas.drawPath(t, this.fillPaint);
			canvas.drawPath(t, this.strokePaint);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	private Path getPath() {
		// With an anchor but no valid arrowY yet, the position is recomputed once before the
		// outline is chosen.
		if (this.arrowY < 0) {
			if (this.anchorRect == null) {
				return buildBasePath(0, 0, getMeasuredWidth() - this.arrowSize, getMeasuredHeight(), this.cornerRadius,
						this.cornerRadius);
			}
			updateArrowY();
		}

		return (this.arrowY < 0)
				? buildBasePath(0, 0, getMeasuredWidth() - this.arrowSize, getMeasuredHeight(), this.cornerRadius,
						this.cornerRadius)
				: buildPath(0, 0, getMeasuredWidth() - this.arrowSize, getMeasuredHeight(), this.cornerRadius,
						this.cornerRadius);
	}

	/**
	 * Traces the outline from the top of the right edge around the top-left, bottom-left and
	 * bottom-right corners, then up the right edge with a notch out to the arrow; radii are
	 * clamped to between 0 and half the side. Example with right 190, bottom 100, radius 15,
	 * arrowSize 10, lineWidth 2 and arrowY 50: the edge rises from y 85 to 60, runs out to a
	 * rounded tip near x 199 at y 50, returns to x 190 at y 40, and rises to 15, where it closes.
	 */
	public Path buildPath(float left, float top, float right, float bottom, float rx, float ry) {
		this.path.reset();
		if (rx < 0) {
			rx = 0;
		}
		if (ry < 0) {
			ry = 0;
		}
		if (rx > (right - left) / 2) {
			rx = (right - left) / 2;
		}
		if (ry > (bottom - top) / 2) {
			ry = (bottom - top) / 2;
		}
		float widthMinusCorners = right - left - 2 * rx;
		float heightMinusCorners = bottom - top - 2 * ry;
		float arrowEndY = this.arrowY - top - ry;

		this.path.moveTo(right, top + ry);
		this.path.rQuadTo(0, -ry, -rx, -ry);//top right corner
		this.path.rLineTo(-widthMinusCorners, 0);

		this.path.rQuadTo(-rx, 0, -rx, ry); //top left
		this.path.rLineTo(0, heightMinusCorners);

		this.path.rQuadTo(0, ry, rx, ry);//bottom left
		this.path.rLineTo(widthMinusCorners, 0);

		this.path.rQuadTo(rx, 0, rx, -ry); //bottom right
		this.path.rLineTo(0, -(heightMinusCorners - arrowEndY - this.arrowSize)); //bottom half right line

		this.path.rLineTo(this.arrowSize - this.lineWidth, -this.arrowSize + this.lineWidth); //arrow line
		// A quadratic curve of size lineWidth rounds the arrow tip instead of leaving a sharp
		// point.
		this.path.rQuadTo(this.lineWidth, -this.lineWidth, 0, -this.lineWidth * 2);
		this.path.rLineTo(-this.arrowSize + this.lineWidth, -this.arrowSize + this.lineWidth); //arrow line

		this.path.rLineTo(0, -(arrowEndY - this.arrowSize)); //top half right line
		this.path.close();

		// The touch area is a 10dp strip at the right edge, reaching 20dp above and below
		// arrowEndY.
		this.touchArea.left = getMeasuredWidth() - DisplayUtils.dip2px(getContext(), 10);
		this.touchArea.top = arrowEndY - DisplayUtils.dip2px(getContext(), 20);
		this.touchArea.right = getMeasuredWidth();
		this.touchArea.bottom = arrowEndY + DisplayUtils.dip2px(getContext(), 20);

		return this.path;
	}

	private Path buildBasePath(float left, float top, float right, float bottom, float rx, float ry) {
		this.path.reset();
		if (rx < 0) {
			rx = 0;
		}
		if (ry < 0) {
			ry = 0;
		}
		if (rx > (right - left) / 2) {
			rx = (right - left) / 2;
		}
		if (ry > (bottom - top) / 2) {
			ry = (bottom - top) / 2;
		}
		float widthMinusCorners = right - left - 2 * rx;
		float heightMinusCorners = bottom - top - 2 * ry;

		this.path.moveTo(right, top + ry);
		this.path.rQuadTo(0, -ry, -rx, -ry);//top right corner
		this.path.rLineTo(-widthMinusCorners, 0);

		this.path.rQuadTo(-rx, 0, -rx, ry); //top left
		this.path.rLineTo(0, heightMinusCorners);

		this.path.rQuadTo(0, ry, rx, ry);//bottom left
		this.path.rLineTo(widthMinusCorners, 0);

		this.path.rQuadTo(rx, 0, rx, -ry); //bottom right
		this.path.rLineTo(0, -heightMinusCorners); //right line

		this.path.close();

		// An empty touch area means no release is intercepted while no arrow is drawn.
		this.touchArea.left = 0;
		this.touchArea.top = 0;
		this.touchArea.right = 0;
		this.touchArea.bottom = 0;

		return this.path;
	}

	public static interface OnTouchAreaClickListener {
		void onTouchAreaClick();
	}
}
