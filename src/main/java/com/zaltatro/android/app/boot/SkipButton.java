package com.zaltatro.android.app.boot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The skip button that the splash drawer paints in its skip area: an arrow icon followed by the
 * word "跳过".
 */
public class SkipButton {
    private final Bitmap bitmap;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text = "跳过";
    private float bitmapX;
    private float bitmapY;
    private float textX;
    private float textY;

    public SkipButton(Context context) {
        int size = DisplayUtils.dipToPx(context, 10);
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(size / 6f);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawLine(size * 0.3f, size * 0.1f, size * 0.7f, size * 0.5f, paint);
        canvas.drawLine(size * 0.7f, size * 0.5f, size * 0.3f, size * 0.9f, paint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dipToPx(context, 12));
    }

    public void setPosition(float bitmapX, float bitmapY, float textX, float textY) {
        this.bitmapX = bitmapX;
        this.bitmapY = bitmapY;
        this.textX = textX;
        this.textY = textY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getBitmapX() {
        return bitmapX;
    }

    public float getBitmapY() {
        return bitmapY;
    }

    public String getText() {
        return text;
    }

    public float getTextX() {
        return textX;
    }

    public float getTextY() {
        return textY;
    }

    public Paint getTextPaint() {
        return textPaint;
    }
}
