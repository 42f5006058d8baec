/*
 * Keeps its children from drawing in a strip along the bottom edge that is as tall as the radius,
 * with the strip's top two corners rounded. Each size change rebuilds that shape as the clip path,
 * and drawChild clips it away for every child.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;

public class DailyBillRelativeLayout extends RelativeLayout {
	private Path clipPath = new Path();
	/**
	 * Holds eight values, an x and a y radius for each corner clockwise from top-left. The first
	 * four get the radius and the bottom two corners stay square.
	 */
	float[] radii;
	/**
	 * Read from a dimension resource when the field is initialised, before either constructor body
	 * fills radii.
	 */
	private int radius =  (int) (getResources().getDimension(R.dimen.a6f));
	protected RectF rect;
	public DailyBillRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		//(radius,radius,radius,radius,0,0,0,0)表示左上角，右上角，右下角，左下角的x半径，y半径，即四个角的半径
		radii = new float[8] ;
		radii[0] = radius; radii[1] = radius;
		radii[2] = radius; radii[3] = radius;
		radii[4] = 0; radii[5] = 0;
		radii[6] = 0; radii[7] = 0;
		rect=new RectF();
	}
	public DailyBillRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		//(radius,radius,radius,radius,0,0,0,0)表示左上角，右上角，右下角，左下角的x半径，y半径，即四个角的半径
		radii = new float[8] ;
		radii[0] = radius; radii[1] = radius;
		radii[2] = radius; radii[3] = radius;
		radii[4] = 0; radii[5] = 0;
		radii[6] = 0; radii[7] = 0;
		rect=new RectF();
	}
	
	/**
	 * Updates only the radii; the path is rebuilt at the next size change.
	 */
	public void setRadius(int r){
		this.radius = r;
		radii[0] = radius; radii[1] = radius;
		radii[2] = radius; radii[3] = radius;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With a radius of zero or less, the previous path is kept, and a path that was never
		// built clips nothing.
		if(radius>0){
			// For example, w=300, h=200 and radius 12 give a rect from (0,188) to (300,200).
			rect.set(0, h-radius, w, h);
			clipPath.rewind();
			clipPath.addRoundRect(rect, radii, Path.Direction.CW);
			clipPath.close();
		}
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// 子视图不绘制在底部圆角区域内
		int saved = canvas.save();
		canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return more;
	}
}
