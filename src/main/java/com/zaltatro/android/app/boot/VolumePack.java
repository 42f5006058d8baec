package com.zaltatro.android.app.boot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The sound switch that the splash drawer paints over a commission splash: a dark circle with a
 * speaker icon that shows whether the splash's sound is on.
 */
public class VolumePack {
    /** Told when the user switches the splash's sound. */
    public interface VolumeCallback {
        void onUnmuted();

        void onMuted();
    }

    private final Bitmap onBitmap;
    private final Bitmap offBitmap;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean volumeOn;
    private float iconX;
    private float iconY;
    private float radius;

    public VolumePack(Context context) {
        int size = DisplayUtils.dipToPx(context, 16);
        onBitmap = drawSpeaker(size, true);
        offBitmap = drawSpeaker(size, false);
        circlePaint.setColor(0x66000000);
    }

    private static Bitmap drawSpeaker(int size, boolean on) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, size * 0.3f, size * 0.4f, size * 0.7f, paint);
        paint.setStrokeWidth(size / 8f);
        if (on) {
            canvas.drawLine(size * 0.6f, size * 0.2f, size * 0.6f, size * 0.8f, paint);
            canvas.drawLine(size * 0.85f, size * 0.1f, size * 0.85f, size * 0.9f, paint);
        } else {
            canvas.drawLine(size * 0.55f, size * 0.25f, size, size * 0.75f, paint);
            canvas.drawLine(size * 0.55f, size * 0.75f, size, size * 0.25f, paint);
        }
        return bitmap;
    }

    public Bitmap getBitmap() {
        return onBitmap;
    }

    public Bitmap getIconBitmap() {
        return volumeOn ? onBitmap : offBitmap;
    }

    public void setPosition(float x, float y, float radius) {
        this.iconX = x;
        this.iconY = y;
        this.radius = radius;
    }

    public boolean isVolumeOn() {
        return volumeOn;
    }

    public void setVolumeOn(boolean volumeOn) {
        this.volumeOn = volumeOn;
    }

    public float getIconX() {
        return iconX;
    }

    public float getIconY() {
        return iconY;
    }

    public float getRadius() {
        return radius;
    }

    public Paint getCirclePaint() {
        return circlePaint;
    }

    public Paint getIconPaint() {
        return iconPaint;
    }
}
