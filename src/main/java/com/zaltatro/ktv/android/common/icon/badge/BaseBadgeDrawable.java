package com.zaltatro.ktv.android.common.icon.badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.ktv.android.common.icon.style.BadgeStyle;

/**
 * A small text badge drawn from its style: the background (an outline over baseColor, or a solid
 * fill) with rounded corners, and the text centred in it. Subclasses set the style and the size.
 */
public abstract class BaseBadgeDrawable extends Drawable {

    protected BadgeStyle style;
    /** The colour under an outline. */
    protected int baseColor;
    protected int badgeWidth;
    protected int badgeHeight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    @Override
    public void draw(Canvas canvas) {
        if (style == null) {
            return;
        }
        Rect bounds = getBounds();
        rect.set(bounds);
        float radius = style.getCornerRadius();
        if (style.hasBackground) {
            if (style.isStroke) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(baseColor);
                canvas.drawRoundRect(rect, radius, radius, paint);
                float half = style.strokeWidth / 2f;
                rect.inset(half, half);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.strokeWidth);
                paint.setColor(style.strokeColor);
                canvas.drawRoundRect(rect, radius, radius, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.fillColor);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
        }
        if (!TextUtils.isEmpty(style.text)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.textColor);
            paint.setTextSize(style.textSize);
            paint.setFakeBoldText(style.fakeBold);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = style.legacyDevice
                    ? bounds.exactCenterY() - metrics.ascent / 2f
                    : bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(style.text, bounds.exactCenterX(), baseline, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return badgeWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return badgeHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
