/*
 * An image view that clips its content to a rounded rectangle. Corner type 0 rounds all four
 * corners, type 1 rounds only the top corners and type 2 only the bottom ones. On Lollipop and
 * later the view outline with clipToOutline does the clipping. On older versions a Drawer paints
 * the content into an offscreen layer and masks it with a rounded path. The radius comes from the
 * corner_radius attribute, which defaults to 3dp, and getDrawRadius caps it at half the shorter
 * side. That cap is measured in onLayout, which also rebuilds the Drawer's path.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

public class KGCornerImageView extends KGImageView {
    private Drawer drawer;
	/**
	 * Holds a pixel value, and init always overwrites this initial value.
	 */
	protected float radius = 3f;
	private int cornerType=0;
	private float maxRadius;

	/**
	 * maxRadius stays 0 until the first layout, so before then the raw radius is used. For
	 * example, a 100x40 view with radius 30 gets maxRadius 20 and draws with 20.
	 */
	private float getDrawRadius(){
		final float r = this.radius;
		if(maxRadius>0 && maxRadius < r){
			return maxRadius;
		}
		return r;
	}

    public KGCornerImageView(Context context) {
        this(context, null);
    }

    public KGCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public KGCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
		final int defaultRadius = DisplayUtil.dip2px(context, 3f);
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KGCornerImageView, 0, 0);
			this.radius = a.getDimension(R.styleable.KGCornerImageView_corner_radius, defaultRadius);
			cornerType = a.getInt(R.styleable.KGCornerImageView_corner_type, 0);
			a.recycle();
		} else {
			this.radius = defaultRadius;
		}

        // Only one clipping strategy is active: either drawer is non-null or the outline provider
        // is set, never both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawer = new Drawer();
        } else {
            setClipToOutline(true);
			ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					// For type 1 the outline extends below the view by the radius, so the bottom
					// corners fall outside and only the top corners show rounding. Any other value
					// shifts the top edge up by the radius, so only the bottom corners are
					// rounded.
					if (cornerType == 0)
						outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), getDrawRadius());
					else if(cornerType == 1){
						outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + getDrawRadius()), getDrawRadius());
					}else{
						outline.setRoundRect(0, (int) -getDrawRadius(), view.getWidth(), view.getHeight(), getDrawRadius());
					}
				}
			};
			setOutlineProvider(viewOutlineProvider);
        }
		if (DebugLog.isDebug()) {
			Log.e("burone-round", "优化view:" + getClass().getSimpleName());
		}
    }


    /**
     * On the Drawer route the path is rebuilt at the current size. The outline route reads
     * cornerType the next time getOutline runs.
     */
    public void setCornerType(final int cornerType) {
        this.cornerType = cornerType;
        if(drawer!=null){
            drawer.updatePath(false,getWidth(),getHeight());
        }
    }

    /**
     * The layout pass recomputes maxRadius and the Drawer path. Passing an equal value does
     * nothing.
     */
    public void setRadius(final float radius) {
        if (this.radius != radius) {
            this.radius = radius;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
		// This is integer division before the value is stored as a float. For example, a 101x51
		// view gives 25.
		maxRadius = Math.min(getWidth(), getHeight())/2;
        if(drawer!=null){
            drawer.updatePath(changed,getWidth(),getHeight());
        }
    }

	@Override
	public void draw(Canvas canvas) {
        if(drawer == null){
            super.draw(canvas);
        }else {
            drawer.beginLayer(canvas);
            super.draw(canvas);
            drawer.endLayer(canvas);
        }
	}

    /**
     * Pre-Lollipop masking: drawing the rounded path with DST_IN over the layer keeps only the
     * content pixels inside the path.
     */
    private class Drawer{
        protected final RectF rect = new RectF();
        protected final Paint paint = new Paint();
        private final Path path = new Path();
        private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        Drawer(){
            paint.setAntiAlias(true);
        }
        void updatePath(boolean changed, int width, int height){
            this.rect.set(0, 0, width, height);
            this.path.reset();
            final float r = getDrawRadius();
            if (cornerType == 0) {
                path.addRoundRect(rect, r, r, Path.Direction.CCW);
            } else if (cornerType == 1) {
                // The eight values are x/y radius pairs in the order top-left, top-right,
                // bottom-right, bottom-left. These values round only the top pair.
                float[]floats = {r,r,r,r,0,0,0,0};
                path.addRoundRect(rect,floats, Path.Direction.CCW);
            } else if (cornerType == 2) {
                float[]floats = {0,0,0,0,r,r,r,r};
                path.addRoundRect(rect,floats, Path.Direction.CCW);
            }
        }
        void beginLayer(Canvas canvas){
            this.paint.setXfermode(null);
            // The offscreen layer keeps the DST_IN mask from erasing whatever was already drawn
            // beneath this view. Its bounds are the rect from the last updatePath.
            canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
        }
        void endLayer(Canvas canvas){
            paint.setXfermode(this.xfermode);
            canvas.drawPath(path, this.paint);
            // restore composites the masked layer back onto the canvas. It pairs with the
            // saveLayer in beginLayer, so the two calls must always bracket super.draw.
            canvas.restore();
        }
    }

}
