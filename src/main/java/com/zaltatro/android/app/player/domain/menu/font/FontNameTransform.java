package com.zaltatro.android.app.player.domain.menu.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Writes a font's name over its preview image, in the given colour and text size, at the lower
 * left corner with the given padding, over a soft shadow so it reads on light images too. The
 * image itself is left alone; the name goes onto a copy.
 */
public class FontNameTransform implements Transformation<Bitmap> {

    private final String name;
    private final int color;
    private final int textSizePx;
    private final int paddingPx;

    public FontNameTransform(String name, int color, int textSizePx, int paddingPx) {
        this.name = name == null ? "" : name;
        this.color = color;
        this.textSizePx = textSizePx;
        this.paddingPx = paddingPx;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        if (source == null || TextUtils.isEmpty(name)) {
            return resource;
        }
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = source.copy(config, true);
        if (result == null) {
            return resource;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSizePx);
        paint.setShadowLayer(2f, 0f, 1f, 0x66000000);
        float maxWidth = result.getWidth() - 2f * paddingPx;
        String text = name;
        if (maxWidth > 0 && paint.measureText(text) > maxWidth) {
            int count = paint.breakText(text, true, maxWidth - paint.measureText("…"), null);
            text = text.substring(0, Math.max(0, count)) + "…";
        }
        float baseline = result.getHeight() - paddingPx - paint.descent();
        canvas.drawText(text, paddingPx, baseline, paint);
        return new BitmapResource(result, new BitmapPoolAdapter());
    }

    @Override
    public String getId() {
        return "FontNameTransform:" + name + ":" + color + ":" + textSizePx + ":" + paddingPx;
    }
}
