/*
 * A frame layout that clips its own drawing, children included, to a rounded rectangle and paints
 * a background that depends on the skin. The clip path is rebuilt from the view bounds on each
 * size change and from the radius when setRound is called. draw applies the clip only while
 * showRound is true and the radius is positive. updateSkin uses a fixed color for default or solid
 * skins and the skin manager's bold-line color otherwise.
 */
package com.zaltatro.android.audiobook.rec.widget;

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

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class RoundSkinFrameLayout extends FrameLayout implements SkinAware {

    /**
     * The path and rectangle are allocated once and reused on each rebuild rather than per draw.
     */
    private Path clipPath;
    private RectF bounds;
    private float radius;
    private boolean showRound = true;

    public RoundSkinFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundSkinFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // Below API 19 the view draws in a software layer so the clipPath in draw takes effect;
        // the lower bound of 11 is the API that added setLayerType.
        if(Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 11) {//小于4.4
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Without this, a ViewGroup with no content of its own may have draw skipped, and the
        // rounded clip would never apply.
        setWillNotDraw(false);
        clipPath = new Path();
        bounds = new RectF();
        // The radius comes from a dimension resource, in pixels.
        radius = KGCommonApplication.getContext().getResources().getDimension(R.dimen.cb);
        // Called once here so the first frame already has the skin background.
        updateSkin();
    }

    private void updatePath(){
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip spans the whole view, so the path must be rebuilt whenever the size changes.
        bounds.set(0,0, w, h);
        updatePath();
    }

    public void setShowRound(boolean showRound){
        this.showRound = showRound;
        // postInvalidate can be called from any thread, so this setter need not run on the UI
        // thread.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        //抗锯齿并裁剪为圆角区域
        if(showRound && radius > 0) {
            // The draw filter smooths the curved clip edge and scaled bitmaps.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipPath(clipPath);
        }
        // super.draw runs after the clip, so the background and all children are cut to the
        // rounded shape.
        super.draw(canvas);
    }

    /**
     * Rebuilds the path and asks for a redraw, so the new radius shows right away.
     */
    public void setRound(int radius){
        // A radius of 0 or less turns clipping off, since draw checks radius > 0.
        this.radius = radius;
        updatePath();
        postInvalidate();
    }

    @Override
    public void updateSkin() {
        // Default and solid skins share one fixed color resource; every other skin takes its color
        // from SkinManager2.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isSolidSkin()) {
            setBackgroundColor(getResources().getColor(R.color.a5_));
        } else {
            setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
    }
}
