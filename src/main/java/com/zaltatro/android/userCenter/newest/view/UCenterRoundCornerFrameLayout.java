/*
 * Clips the view's own drawing and its children to its bounds with rounded top corners, 6 dp by
 * default. onSizeChanged fills bounds and rebuilds the path. draw applies that path to the canvas
 * before super.draw, so the background and the children are both cut. setRound and setShowRound
 * change the radius or turn clipping on and off, then ask for a redraw.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DisplayUtils;

public class UCenterRoundCornerFrameLayout extends FrameLayout {

    private Path clipPath;
    private RectF bounds;
    private float cornerRadius;
    private boolean showRound = true;

    public UCenterRoundCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UCenterRoundCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // On API 11 to 18 the view is drawn in a software layer, so clipPath goes through the
        // software renderer.
        if (Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // A ViewGroup marked as not drawing can have dispatchDraw called directly, which would
        // bypass the draw override and its clip.
        setWillNotDraw(false);

        clipPath = new Path();
        bounds = new RectF();
        cornerRadius = DisplayUtils.dp2px(6);
    }

    // only the top corners are rounded
    private void updateClipPath() {
        clipPath.reset();
        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left.
        // With a radius of 18 px, the first four values are 18 and the last four are 0.
        clipPath.addRoundRect(this.bounds, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0,0,0}, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        updateClipPath();
    }

    public void setShowRound(boolean showRound) {
        this.showRound = showRound;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero radius skips the clip even when showRound is true.
        if (showRound && cornerRadius > 0) {
            // The filter adds anti-aliasing and bitmap filtering to every paint drawn through this
            // canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

    public void setRound(int round) {
        // Value is in pixels. The path is rebuilt here and a redraw is requested, so the change
        // shows right away.
        cornerRadius = round;
        updateClipPath();
        postInvalidate();
    }
}
