package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A cell of a tag grid. It draws the edges it is asked for (left, top, right, bottom) as thin lines
 * in the skin's line colour, over the skin's label colour, or over nothing when its background is
 * see-through (an empty cell).
 */
public class SkinTagRelativeLayout extends RelativeLayout implements SkinAware {

    private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean leftEdge;
    private boolean topEdge;
    private boolean rightEdge;
    private boolean bottomEdge;
    private boolean translucent;

    public SkinTagRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinTagRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        edgePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density * 0.5f));
        updateSkin();
    }

    public void setEdgeVisibility(boolean left, boolean top, boolean right, boolean bottom) {
        leftEdge = left;
        topEdge = top;
        rightEdge = right;
        bottomEdge = bottom;
        invalidate();
    }

    public void setBackgroundTranslucent(boolean translucent) {
        this.translucent = translucent;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        SkinManager2 skin = SkinManager2.getInstance();
        edgePaint.setColor(skin.getColor(SkinColorType.LINE));
        setBackgroundColor(translucent ? 0 : skin.getColor(SkinColorType.LABEL));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = edgePaint.getStrokeWidth() / 2;
        int width = getWidth();
        int height = getHeight();
        if (leftEdge) {
            canvas.drawLine(half, 0, half, height, edgePaint);
        }
        if (topEdge) {
            canvas.drawLine(0, half, width, half, edgePaint);
        }
        if (rightEdge) {
            canvas.drawLine(width - half, 0, width - half, height, edgePaint);
        }
        if (bottomEdge) {
            canvas.drawLine(0, height - half, width, height - half, edgePaint);
        }
    }
}
