package com.bumptech.glide.load.resource.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;

/**
 * Stand-in for Glide 3.7.0's {@link GlideDrawable} under its obfuscated name. It wraps the real drawable that
 * Glide hands out and draws, sizes and animates through it; {@link #of} picks the obfuscated subtype
 * (bitmap.j for a bitmap, f.b_2 for a gif, f.b.i for a squaring drawable) so the app's instanceof checks hold.
 */
public class b_2 extends GlideDrawable implements Drawable.Callback {
    protected final GlideDrawable real;

    public b_2(GlideDrawable real) {
        this.real = real;
    }

    /** The app's type for a resource that real Glide delivered; other resources (Bitmap, File ...) stay. */
    public static Object of(Object resource) {
        if (resource instanceof b_2 || !(resource instanceof GlideDrawable)) {
            return resource;
        }
        if (resource instanceof GlideBitmapDrawable) {
            return new com.bumptech.glide.load.resource.bitmap.j((GlideBitmapDrawable) resource);
        }
        if (resource instanceof GifDrawable) {
            return new com.bumptech.glide.load.resource.c.b_2((GifDrawable) resource);
        }
        if (resource instanceof SquaringDrawable) {
            return new com.bumptech.glide.f.b.i((SquaringDrawable) resource);
        }
        return new b_2((GlideDrawable) resource);
    }

    @Override protected void onBoundsChange(Rect bounds) { real.setBounds(bounds); }
    @Override public void draw(Canvas canvas) {
        // A drawable that no view holds yet asks this wrapper for its redraws (a gif's next frame).
        if (real.getCallback() == null) {
            real.setCallback(this);
        }
        real.draw(canvas);
    }
    @Override public void setAlpha(int alpha) { real.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter filter) { real.setColorFilter(filter); }
    @Override public int getOpacity() { return real.getOpacity(); }
    @Override public int getIntrinsicWidth() { return real.getIntrinsicWidth(); }
    @Override public int getIntrinsicHeight() { return real.getIntrinsicHeight(); }
    @Override public boolean isAnimated() { return real.isAnimated(); }
    @Override public void setLoopCount(int loopCount) { real.setLoopCount(loopCount); }
    @Override public void start() { real.start(); }
    @Override public void stop() { real.stop(); }
    @Override public boolean isRunning() { return real.isRunning(); }
    @Override public boolean setVisible(boolean visible, boolean restart) {
        real.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override public void invalidateDrawable(Drawable who) { invalidateSelf(); }
    @Override public void scheduleDrawable(Drawable who, Runnable what, long when) { scheduleSelf(what, when); }
    @Override public void unscheduleDrawable(Drawable who, Runnable what) { unscheduleSelf(what); }
}
