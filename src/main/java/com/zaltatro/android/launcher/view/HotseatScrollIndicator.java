package com.zaltatro.android.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;

/**
 * The scroll indicator under the hot seats: a track and, on it, a thumb whose width is the shown
 * share of the hot seats and whose place follows their scroll.
 */
public class HotseatScrollIndicator extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float widthRatio = 1f;
    private int offset;

    public HotseatScrollIndicator(Context context) {
        this(context, null);
    }

    public HotseatScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshSkin();
    }

    /** The thumb's width as a share (0-1) of the track. */
    public void setIndicatorWidthRatio(float ratio) {
        widthRatio = Math.max(0f, Math.min(ratio, 1f));
        invalidate();
    }

    /** Moves the thumb's left edge to x pixels from the track's start. */
    public void scrollIndicatorTo(int x) {
        offset = x;
        invalidate();
    }

    public void refreshSkin() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        thumbPaint.setColor(color);
        trackPaint.setColor(SkinColorUtils.withAlpha(color, 0.2f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float thumbWidth = getWidth() * widthRatio;
        float left = Math.max(0, Math.min(offset, getWidth() - thumbWidth));
        rect.set(left, 0, left + thumbWidth, getHeight());
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }
}
