/*
 * Draws a row of rounded bars as a page indicator: the current one is selectedWidth wide in the
 * skin's primary text color, and the others are dotSize squares in secondary text color, with
 * dotGap between them. setMax resizes the view to fit exactly that many bars, and setCurrent
 * redraws.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewUtils;

public class RoundIndicatorView extends View implements SkinAware {

    private int count = 0;
    private int current = 0;
    private Paint paint;
    private RectF rect = new RectF();
    private int dotSize, selectedWidth;
    /**
     * Starts out as 5 dp and is converted to pixels once, in init.
     */
    private int dotGap = 5;
    private int selectedColor, normalColor;

    public RoundIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        selectedWidth = DisplayUtil.dip2px(getContext(), 8.0f);
        dotSize = DisplayUtil.dip2px(getContext(), 3.0f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        dotGap = DisplayUtil.dip2px(getContext(), dotGap);
        updateSkin();
    }

    public void setMax(int count) {
        // A count of zero or less is ignored, so the previous count and size remain.
        if (count > 0) {
            this.count = count;
            // One wide bar plus count-1 dots, each with its gap. For example, with 24, 9 and 15
            // px, three bars give 24 + 2 × 24 = 72 px.
            int w = selectedWidth + (this.count - 1) * (dotGap + dotSize);
            ViewUtils.setSize(this, w, dotSize);
            if (DebugLog.isDebug) {
                DebugLog.log("yijunwu", "w=" + w);
            }
        }
    }

    /**
     * The value is not range-checked; anything outside 0 to count-1 draws every bar as a normal
     * dot.
     */
    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            int startWidth = 0;
            for (int i = 0; i < count; i++) {
                int endWidth;
                if (current == i) {
                    endWidth = startWidth + selectedWidth;
                    paint.setColor(selectedColor);
                } else {
                    endWidth = startWidth + dotSize;
                    paint.setColor(normalColor);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("yijunwu", "i=" + i + ",startWidth=" + startWidth + ",endWidth=" + endWidth);
                }
                rect.set(startWidth, 0, endWidth, dotSize);
                // Each bar fills the full height, and the corner radius of dotSize rounds its
                // ends.
                canvas.drawRoundRect(rect, dotSize, dotSize, paint);
                // The next bar starts one gap after this one ends, so the widths add up to the
                // size computed in setMax.
                startWidth = endWidth + dotGap;
            }
        }
    }

    @Override
    public void updateSkin() {
        // Also called from init, so both colors are set before the first draw.
        normalColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        selectedColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        invalidate();
    }
}
