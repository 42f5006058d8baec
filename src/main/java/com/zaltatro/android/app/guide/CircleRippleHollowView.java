/*
 * Adds two concentric ripple rings, centered on the hollow area, to HollowView. init prepares two
 * stroke paints in the same color at alpha 178. Setters change each ring's radius, alpha and
 * stroke width. onDraw draws ring 2 first, so ring 1 lies on top.
 */
package com.zaltatro.android.app.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.common.R;

public class CircleRippleHollowView extends HollowView {

    private int radius1;
    private int radius2;
	private Paint paint1;
	private Paint paint2;
	private int centerX;
	private int centerY;

    public CircleRippleHollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Radius setters do not invalidate, so a new radius appears only at the next redraw, such as
     * one triggered by an alpha or stroke setter.
     */
    public void setRadius1(int radius1) {
        this.radius1 = radius1;
    }
    
    public void setRadius2(int radius2) {
        this.radius2 = radius2;
    }
	
	/**
	 * Paint setters rely on init having already created the paints.
	 */
	public void setPaintAlpha1(int alpha) {
		paint1.setAlpha(alpha);
		invalidate();
	}
	
	public void setPaintAlpha2(int alpha) {
		paint2.setAlpha(alpha);
		invalidate();
	}
	
	public void setStrokeWidth1(int width) {
		paint1.setStrokeWidth(width);
		invalidate();
	}
	
	public void setStrokeWidth2(int width) {
		paint2.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void init() {
		super.init();
		paint1 = new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(true);
		paint1.setColor(getResources().getColor(R.color.circle_ripple_color));
		paint1.setAlpha(178);
		paint1.setStrokeWidth(0);
		
		paint2 = new Paint();
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setAntiAlias(true);
		paint2.setColor(getResources().getColor(R.color.circle_ripple_color));
		paint2.setAlpha(178);
		paint2.setStrokeWidth(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// centre of the hollow area
		centerX = hollowX + hollowWidth / 2;
		centerY = hollowY + hollowHeight / 2;
		// Half the stroke is added so the ring's inner edge sits at the radius: radius 40 with
		// stroke 10 draws at 45 and covers 40 to 50.
		canvas.drawCircle(centerX, centerY, radius2 * 1.0f + paint2.getStrokeWidth() / 2, paint2);
		canvas.drawCircle(centerX, centerY, radius1 * 1.0f + paint1.getStrokeWidth() / 2, paint1);
	}
}
