package com.bumptech.glide.load.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Stand-in for Glide 3.7.0's {@link BitmapPool} under its obfuscated name, wrapping the real pool:
 * a(w, h, config) = get, b(w, h, config) = getDirty, a(bitmap) = put.
 */
public class c_2 implements BitmapPool {
    public final BitmapPool real;

    public c_2(BitmapPool real) {
        this.real = real;
    }

    public Bitmap a(int width, int height, Bitmap.Config config) {
        return real.get(width, height, config);
    }

    public Bitmap b(int width, int height, Bitmap.Config config) {
        return real.getDirty(width, height, config);
    }

    public boolean a(Bitmap bitmap) {
        return real.put(bitmap);
    }

    @Override public int getMaxSize() { return real.getMaxSize(); }
    @Override public void setSizeMultiplier(float multiplier) { real.setSizeMultiplier(multiplier); }
    @Override public boolean put(Bitmap bitmap) { return real.put(bitmap); }
    @Override public Bitmap get(int w, int h, Bitmap.Config c) { return real.get(w, h, c); }
    @Override public Bitmap getDirty(int w, int h, Bitmap.Config c) { return real.getDirty(w, h, c); }
    @Override public void clearMemory() { real.clearMemory(); }
    @Override public void trimMemory(int level) { real.trimMemory(level); }
}
