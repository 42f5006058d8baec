/*
 * Frame layout that draws its children and then clears a band at its bottom edge so that whatever
 * lies behind shows through. The owner sets the band height and the corner style, and must
 * invalidate the view to redraw it.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DisplayUtils;

public class FullBgFrameSubLayout extends FrameLayout {
    private boolean rectBg = false;
    private int hollowHeight = 0;
    private Paint paint = new Paint();

    public FullBgFrameSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public FullBgFrameSubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer();
    }

    private void initLayer()
    {
        // A ViewGroup that will not draw skips draw and only dispatches to its children, so this
        // is needed for the overridden draw to run.
        setWillNotDraw(false);
    }

    public void setHeightBottomHollowingOut(int height)
    {
        hollowHeight = height;
    }

    public void setRectBg(boolean rectBg)
    {
        this.rectBg = rectBg;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Draws into the view's own hardware layer so the cleared pixels become transparent within
        // that layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        paint.setAntiAlias(true);
        // clears the bottom area so that what lies below shows through
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if(rectBg) {
            // The rectangle runs from hollowHeight above the bottom edge to the same distance
            // below it, so only its upper half is on the canvas, and in rounded mode only the top
            // corners show.
            RectF oval4 = new RectF(0, canvas.getHeight() - hollowHeight, canvas.getWidth(), canvas.getHeight() + hollowHeight);
            canvas.drawRect(oval4, paint);
        } else
        {
            RectF oval4 = new RectF(0, canvas.getHeight() - hollowHeight, canvas.getWidth(), canvas.getHeight() + hollowHeight);
            canvas.drawRoundRect(oval4, DisplayUtils.dip2px(15), DisplayUtils.dip2px(15), paint);
        }
    }
}
