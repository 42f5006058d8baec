package com.zaltatro.android.app.fanxing.live.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An icon in a room cell's reward line, drawn centred on the text's height. */
public class RoomRewardSpan extends ImageSpan {

    public RoomRewardSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int textCentre = y + (metrics.descent + metrics.ascent) / 2;
        int shift = textCentre - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, shift);
        drawable.draw(canvas);
        canvas.restore();
    }
}
