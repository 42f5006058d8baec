/*
 * A LinearLayout for the VIP-song top bar that paints its own skin colours. When the skin is not
 * active and needSkin is set, it fills its whole area with the tab colour behind its children. It
 * can draw a bitmap across the top, scaled to the view width while keeping the bitmap's aspect
 * ratio. The scaled rectangle is recomputed lazily after each measure or bitmap change, guarded by
 * bitmapDirty.
 */
package com.zaltatro.framework.musicfees.feestrengthen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 会员专享topbar
 * 说明：继承自LinearLayout
 */
public class FeeStrengthenBarView extends LinearLayout implements SkinAware {

    /**
     * Drawn over the children after they are painted. A null or recycled bitmap is skipped.
     */
    private Bitmap cutTopRoundBitmap;
    private boolean needSkin = true;
    private Paint fillPaint;
    private Rect bitmapRect;
    private Rect backgroundRect;
    /**
     * True when bitmapRect.bottom must be recomputed from the bitmap's aspect ratio on the next
     * draw.
     */
    private boolean bitmapDirty;

    public FeeStrengthenBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setAntiAlias(true);
        bitmapRect = new Rect();
        backgroundRect = new Rect();
        updateSkin();
    }

    public FeeStrengthenBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setNeedSkin(boolean needSkin) {
        this.needSkin = needSkin;
    }

    public void setCutTopRoundBitmap(Bitmap cutTopRoundBitmap) {
        this.cutTopRoundBitmap = cutTopRoundBitmap;
        bitmapDirty = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rect is reset to the full measured size and marked dirty, so draw then shrinks its
        // height to match the bitmap.
        bitmapRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        backgroundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        bitmapDirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is painted before super.draw so it lies behind the view's own background and
        // children.
        if (!SkinUtils.isSkinActive() && needSkin) canvas.drawRect(backgroundRect, fillPaint);
        super.draw(canvas);
        if (cutTopRoundBitmap != null && !cutTopRoundBitmap.isRecycled()) {
            if (bitmapDirty) {
                bitmapDirty = false;
                // For example, a 750x60 bitmap gives a ratio of 0.08. In a view 1080 wide,
                // bitmapRect.bottom becomes 86.
                float ratio = (float) cutTopRoundBitmap.getHeight() / cutTopRoundBitmap.getWidth();
                bitmapRect.bottom = (int) (ratio * bitmapRect.width());
            }
            canvas.drawBitmap(cutTopRoundBitmap, null, bitmapRect, fillPaint);
        }
    }

    @Override
    public void updateSkin() {

        // With needSkin false, the colours set earlier stay. The constructor call still applies
        // the colours, because the field initializer has already set needSkin to true.
        if (!needSkin) {
            return;
        }

        if (fillPaint != null) {
            fillPaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
        }
        setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
    }
}
