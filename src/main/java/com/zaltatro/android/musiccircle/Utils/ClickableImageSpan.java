/*
 * An inline bitmap span for comment text, as wide as its bitmap, drawn with an optional skin tint
 * and faded while pressed. LinkMovementHandler feeds it touch events through onTouchState and, on
 * release, calls handleClick, which records the click and forwards it to the OnSpanClickListener;
 * onClick itself only restores full opacity.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.common.comment.widget.BaseClickableSpan;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class ClickableImageSpan extends BaseClickableSpan {

    /**
     * Drawing opacity from 0 to 1, scaled to a paint alpha of 0 to 255 in draw; 0.3 gives 76.
     */
    protected float alpha = 1.f;
    protected OnSpanClickListener listener = null;
    protected Bitmap bitmap = null;

    private boolean dimOnPress = false;
    protected boolean tintEnabled = true;
    /**
     * Extra downward shift in pixels added to the bitmap's computed top, 2dp unless
     * setBitmapOffset changes it.
     */
    private int bitmapOffset = DisplayUtils.dipToPx(2.0f);

    public static interface OnSpanClickListener {
        public void onSpanClick(View widget);
    }

    public ClickableImageSpan(Bitmap b, boolean dimOnPress) {
        bitmap = b;
        this.dimOnPress = dimOnPress;
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        // Only the width is reported and fm is left untouched, so the bitmap does not change the
        // line height.
        return bitmap.getWidth();
    }

    public void setBitmapOffset(int bitmapOffset) {
        this.bitmapOffset = bitmapOffset;
    }

    public void setTintEnabled(boolean tintEnabled) {
        this.tintEnabled = tintEnabled;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text.toString(), start, end, bounds);
        // textHeight is the baseline minus the measured text height, and offsetY centres the
        // bitmap in what remains; e.g. y 40 and text height 30 give 10, a bitmap 20 high gives
        // offsetY (40-10-20)/2 = 5, so it is drawn at 15 plus bitmapOffset.
        float textHeight = y - bounds.height();
        float offsetY = (y - textHeight - bitmap.getHeight()) / 2f;

        // The paint is shared with the surrounding text, so its alpha and color filter are saved
        // here and restored after the bitmap is drawn.
        int oldAlpha = paint.getAlpha();
        ColorFilter oldFilter = paint.getColorFilter();
        paint.setAlpha((int) (255 * alpha));
        if (tintEnabled) {
            paint.setColorFilter(SkinManager2.getInstance().getColorFilter(SkinColorType.COMMENT_NAME));
        }
        canvas.drawBitmap(bitmap, x, textHeight + offsetY + bitmapOffset, paint);
        paint.setAlpha(oldAlpha);
        paint.setColorFilter(oldFilter);
    }

    public void onTouchState(MotionEvent ev, View w) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With dimOnPress false a press keeps full opacity, but the view is still redrawn.
                alpha = dimOnPress ? 0.3f : 1.f;
                w.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                alpha = 1.f;
                w.invalidate();
                break;
        }
    }

    @Override
    public void onClick(View widget) {
        alpha = 1.f;
        widget.invalidate();
    }

    public void notifyClick(View v) {
        if (listener != null) {
            listener.onSpanClick(v);
        }
    }

    public void setOnSpanClickListener(OnSpanClickListener l) {
        listener = l;
    }

    /**
     * 统计: 点击
     */
    public void handleClick(View v) {
        // Any failure in tracking is swallowed so the listener is still notified.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }

        notifyClick(v);
    }
}
