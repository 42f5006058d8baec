/*
 * Draws its children with a strip cut out along the bottom edge, cornerRadius tall, whose top
 * corners are rounded, so that area stays transparent. onSizeChanged places the strip and rebuilds
 * the clip path, setRound rebuilds it with a new radius, and draw clips it out before the children
 * are drawn whenever rounding is enabled.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * BottomTransRoundLayout:在底部裁掉一块上边带圆角的区域。
 */
public class BottomTransRoundLayout extends FrameLayout {

    /**
     * 是否显示圆角.
     */
    private boolean roundEnabled = true;

    /**
     * 圆角裁剪路径.
     */
    private Path clipPath;

    /**
     * 圆角区域.
     */
    private RectF roundRect;

    /**
     * 圆角半径
     */
    private float cornerRadius;

    public BottomTransRoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomTransRoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Without this a FrameLayout may be drawn through dispatchDraw alone, skipping the draw
        // override that applies the clip.
        setWillNotDraw(false);
        clipPath = new Path();
        roundRect = new RectF();
        cornerRadius = DisplayUtils.dpToPx(getContext(), 16.0f);
    }

    private void updateClipPath() {
        clipPath.reset();
        // The eight radii give the top-left and top-right corners a radius of cornerRadius and
        // leave both bottom corners square.
        clipPath.addRoundRect(roundRect,
                new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}
                , Path.Direction.CW);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip spans the full width and ends at the bottom edge. For example, with h = 300px
        // and a 48px radius it runs from y = 252 to y = 300.
        roundRect.set(0, h - cornerRadius, w, h);
        updateClipPath();
    }

    public void setShowRound(boolean show) {
        this.roundEnabled = show;
        postInvalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        if (roundEnabled && cornerRadius > 0.0f) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // DIFFERENCE draws everything except the path, so the rounded strip is what gets cut
            // out; it is skipped when rounding is off or the radius is 0.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        }
        super.draw(canvas);
    }

    public void setRound(int radius) {
        this.cornerRadius = radius;
        updateClipPath();
    }
}
