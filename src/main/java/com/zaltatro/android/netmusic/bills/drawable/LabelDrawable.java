package com.zaltatro.android.netmusic.bills.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * A small label icon (a concert's status mark) that the service names by its address: it loads the
 * picture and draws it into its bounds once it is there, nothing before. Its size is the label's,
 * 16dp high and as wide as the picture's proportions give (16dp until it has loaded).
 */
public class LabelDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int width;
    private Bitmap bitmap;

    public LabelDrawable(Context context, String url) {
        height = DisplayUtil.dip2px(context, 16f);
        width = height;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource == null || resource.getHeight() == 0) {
                        return;
                    }
                    bitmap = resource;
                    width = Math.round(height * resource.getWidth() / (float) resource.getHeight());
                    Rect bounds = getBounds();
                    setBounds(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
                    invalidateSelf();
                }
            });
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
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
