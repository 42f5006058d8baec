package com.zaltatro.shortvideo.media.effect.lyric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/** Helpers of the video effects that draw text (lyrics, captions) into textures. */
public class DynamicLyricTools {

    /** The text size (px) of texts drawn without a paint of their own. */
    static final float DEFAULT_TEXT_SIZE = 64f;

    /**
     * The text drawn in the colour on a transparent bitmap just large enough for it, in the named
     * font (the default font for an empty name).
     */
    public static Bitmap convertString2Bitmap(String text, String fontName, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DEFAULT_TEXT_SIZE);
        if (!TextUtils.isEmpty(fontName)) {
            paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }
        return convertString2Bitmap(text, paint, color);
    }

    /** The same with the paint's font and size; the paint's colour is set to the colour. */
    public static Bitmap convertString2Bitmap(String text, Paint paint, int color) {
        String content = text == null ? "" : text;
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(content)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(content, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /** Puts the text's width with the paint (its advance, px) into out[0]. */
    public static void getStringLocation(String text, Paint paint, float[] out) {
        out[0] = text == null ? 0f : paint.measureText(text);
    }
}
