/*
 * A wheel picker that replaces the base view's centre indicator. It draws the centre drawable if
 * one is set, or otherwise a pair of skin-coloured horizontal lines framing the centre item. Its
 * paints are created right after the base view initialises.
 */
package com.zaltatro.android.app.fanxing.classify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zaltatro.android.common.widget.wheel.WheelView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class FxWheelView extends WheelView {

    private static final int[] COLORS = {0xff111111, 0xaaaaaa, 0xaaaaaa};
    private Paint maskPaint;
    private Paint linePaint;


    public FxWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FxWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        linePaint = new Paint();
        // The line colour is read from the skin only once, when the paints are created.
        linePaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
    }

    @Override
    protected void drawCenterIndicator(Canvas canvas) {
        final int center = getHeight() / 2;
        // The band is about 1.2 item heights tall: for a 50px item the offset is (int)(25 * 1.2) =
        // 30, so the band spans 60px around the vertical centre.
        final int offset = (int) (getItemHeight() / 2 * 1.2);
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
            centerDrawable.draw(canvas);
        } else {
            drawIndicatorLines(canvas, center, offset);
        }
    }

    private void drawIndicatorLines(Canvas canvas, final int center, final int offset) {
        int top = center - offset;

        canvas.drawLine(0, top-1, getWidth() * 2, top, linePaint);

        // maskPaint is fully transparent, so in the default paint mode this rectangle leaves the
        // centre area visually unchanged.
        canvas.drawRect(new Rect(0, top, getWidth(), center + offset), maskPaint);

        canvas.drawLine(0, center + offset, getWidth() * 2, center + offset + 1, linePaint);

    }


}
