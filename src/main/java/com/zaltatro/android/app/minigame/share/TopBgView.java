/*
 * Custom view that paints a white shape. It draws a rounded rectangle over the whole width,
 * stopping 20 dp above the bottom, and a filled arc that reaches down to the bottom edge. Both
 * rectangles are built lazily from the size at the first draw and reused after that.
 */
package com.zaltatro.android.app.minigame.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class TopBgView extends View {
    private RectF bottomRect;
    private Paint paint;
    private RectF topRect;
    private int cornerRadius;
    public TopBgView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The same pixel radius is used for both corner axes.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.aln);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF topRectF = getTopRectF();
        canvas.drawRoundRect(topRectF,cornerRadius,cornerRadius,paint);
        // The angles run clockwise from the right, so a start of 40 degrees and a sweep of 100
        // cover the lower middle of the oval. With useCenter false and the fill style, this paints
        // a shallow curved segment along the bottom.
        canvas.drawArc(getBottomRectF(), 40, 100, false, paint);
    }

    /**
     * Built once from the size at the first draw and reused for every later draw.
     */
    private RectF getTopRectF() {
        if (null == topRect) {
            topRect = new RectF(0, 0, getWidth(), getHeight() - DisplayUtil.dp2px(getContext(), 20.0f));
        }
        return topRect;
    }

    private RectF getBottomRectF() {
        if (null == bottomRect) {
            // For a view 300 px wide, offset is 150, so the oval spans from -150 to 450
            // horizontally. That is twice the view's width, which flattens the arc's curve.
            int offset = getWidth() / 2;
            bottomRect = new RectF(-offset, 0, getWidth() + offset, getHeight());
        }
        return bottomRect;
    }

}
