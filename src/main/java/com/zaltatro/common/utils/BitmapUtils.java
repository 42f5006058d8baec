package com.zaltatro.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

/**
 * Bitmaps made, cut, scaled, turned, tinted and read from files. Every method that makes a new
 * bitmap leaves its source as it is.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isValid(Bitmap bitmap) { return isAvailable(bitmap); }
    public static boolean isBitmapValid(Bitmap bitmap) { return isAvailable(bitmap); }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The part of the bitmap at x, y of the given size, held inside the bitmap; null for none. */
    public static Bitmap cropBitmap(Bitmap src, int x, int y, int width, int height) {
        if (!isAvailable(src)) {
            return null;
        }
        x = Math.max(0, Math.min(x, src.getWidth() - 1));
        y = Math.max(0, Math.min(y, src.getHeight() - 1));
        width = Math.max(1, Math.min(width, src.getWidth() - x));
        height = Math.max(1, Math.min(height, src.getHeight() - y));
        return Bitmap.createBitmap(src, x, y, width, height);
    }

    public static Bitmap crop(Bitmap src, int x, int y, int width, int height) {
        return cropBitmap(src, x, y, width, height);
    }

    /** The middle of the bitmap cut to the width-to-height ratio (a video frame's shape); the bitmap itself when it has it. */
    /**
     * A header backdrop from the image: shrunk to at most 100 px a side, darkened (or tinted) with
     * the mask colour, then blurred; null for an unusable image.
     */
    public static Bitmap blurWithMask(Bitmap src, int maskColor) {
        if (!isAvailable(src)) {
            return null;
        }
        int width = Math.max(Math.min(src.getWidth(), 100), 1);
        int height = Math.max(Math.min(src.getHeight(), 100), 1);
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);
        return com.zaltatro.common.base.BlurUtils.blur(
                com.zaltatro.common.app.KGCommonApplication.getContext(), overlayColor(small, maskColor), 25);
    }

    /**
     * The image scaled to cover width x height (keeping its proportions) and cut to that size
     * around its centre; null for an unusable image.
     */
    public static Bitmap scaleCenterCrop(Bitmap src, float width, float height) {
        if (!isAvailable(src) || width < 1 || height < 1) {
            return null;
        }
        float scale = Math.max(width / src.getWidth(), height / src.getHeight());
        int scaledWidth = Math.max(Math.round(src.getWidth() * scale), 1);
        int scaledHeight = Math.max(Math.round(src.getHeight() * scale), 1);
        Bitmap scaled = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
        int x = Math.max((scaledWidth - (int) width) / 2, 0);
        int y = Math.max((scaledHeight - (int) height) / 2, 0);
        return Bitmap.createBitmap(scaled, x, y, Math.min((int) width, scaledWidth - x),
                Math.min((int) height, scaledHeight - y));
    }

    public static Bitmap cropToRatio(Bitmap src, float ratio) {
        if (!isAvailable(src) || ratio <= 0) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        if (width > Math.round(height * ratio)) {
            int w = Math.max(1, Math.round(height * ratio));
            return cropBitmap(src, (width - w) / 2, 0, w, height);
        }
        int h = Math.max(1, Math.round(width / ratio));
        return h == height ? src : cropBitmap(src, 0, (height - h) / 2, width, h);
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        return isAvailable(src) && width > 0 && height > 0 ? Bitmap.createScaledBitmap(src, width, height, true) : src;
    }

    public static Bitmap scale(Bitmap src, int width, int height) { return scaleBitmap(src, width, height); }
    public static Bitmap resize(Bitmap src, int width, int height) { return scaleBitmap(src, width, height); }

    /** How far (0, 90, 180 or 270 degrees) the photo at path is turned, by its EXIF orientation; 0 when unknown. */
    public static int getRotateDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new android.media.ExifInterface(path).getAttributeInt(
                    android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    public static Bitmap rotate(Bitmap src, int degrees) {
        if (!isAvailable(src) || degrees % 360 == 0) {
            return src;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /** A width x height bitmap of one colour. */
    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap createColorBitmap(int color) {
        return createColorBitmap(color, 1, 1);
    }

    /** A bitmap filled with a gradient from startColor to endColor in the orientation. */
    public static Bitmap createGradientBitmap(int width, int height, GradientDrawable.Orientation orientation,
            int startColor, int endColor) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        GradientDrawable d = new GradientDrawable(orientation, new int[] {startColor, endColor});
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A copy with the colour laid over it (its alpha says how strongly). */
    public static Bitmap overlayColor(Bitmap src, int color) {
        if (!isAvailable(src)) {
            return src;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawColor(color);
        return out;
    }

    public static Bitmap applyMask(Bitmap src, int color) { return overlayColor(src, color); }

    /** A copy painted in the colour where the source has pixels, keeping their alpha (an icon in the skin's colour). */
    public static Bitmap tintBitmap(Bitmap src, int color) {
        if (!isAvailable(src)) {
            return src;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** The second bitmap drawn over the first, scaled to its size. */
    public static Bitmap mergeBitmaps(Bitmap background, Bitmap foreground) {
        if (!isAvailable(background)) {
            return foreground;
        }
        Bitmap out = background.copy(Bitmap.Config.ARGB_8888, true);
        if (isAvailable(foreground)) {
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(foreground, null, new android.graphics.Rect(0, 0, out.getWidth(), out.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    /**
     * The given pictures stacked top to bottom, each scaled to width with its aspect kept; missing
     * or recycled ones are skipped. Null when none is left or width is not positive.
     */
    public static Bitmap combine(int width, Bitmap... parts) {
        if (width <= 0 || parts == null) {
            return null;
        }
        int height = 0;
        for (Bitmap part : parts) {
            if (isAvailable(part)) {
                height += Math.round(part.getHeight() * (width / (float) part.getWidth()));
            }
        }
        if (height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (Bitmap part : parts) {
            if (isAvailable(part)) {
                int h = Math.round(part.getHeight() * (width / (float) part.getWidth()));
                canvas.drawBitmap(part, null, new android.graphics.Rect(0, top, width, top + h), paint);
                top += h;
            }
        }
        return out;
    }

    /**
     * A copy turned grey (effect 0) or sepia (effect 1), then darkened by level tenths.
     */
    public static Bitmap applyEffect(Bitmap src, int effect, int level) {
        if (!isAvailable(src)) {
            return src;
        }
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        cm.setSaturation(0);
        if (effect == 1) {
            android.graphics.ColorMatrix sepia = new android.graphics.ColorMatrix();
            sepia.setScale(1f, 0.95f, 0.82f, 1f);
            cm.postConcat(sepia);
        }
        float dim = Math.max(0f, 1f - level / 10f);
        android.graphics.ColorMatrix darken = new android.graphics.ColorMatrix();
        darken.setScale(dim, dim, dim, 1f);
        cm.postConcat(darken);
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /**
     * A copy with its hue turned by the given degrees, its saturation scaled (1 keeps it, 0 is grey)
     * and its brightness scaled (1 keeps it).
     */
    public static Bitmap adjustColor(Bitmap src, float hue, float saturation, float brightness) {
        if (!isAvailable(src)) {
            return src;
        }
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        cm.setSaturation(saturation);
        if (hue != 0f) {
            // a turn about the grey axis that keeps the luminance
            double angle = Math.toRadians(hue);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float lr = 0.213f, lg = 0.715f, lb = 0.072f;
            cm.postConcat(new android.graphics.ColorMatrix(new float[]{
                    lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                    lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                    lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                    0, 0, 0, 1, 0}));
        }
        android.graphics.ColorMatrix scale = new android.graphics.ColorMatrix();
        scale.setScale(brightness, brightness, brightness, 1f);
        cm.postConcat(scale);
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    // ---- files

    public static Bitmap decodeFile(String path) {
        try {
            return path == null ? null : BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path) { return decodeFile(path); }

    public static Bitmap decodeResource(android.content.res.Resources res, int resId) {
        try {
            return res == null ? null : BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** Reads the drawable resource at about the size asked (sampled down by powers of two). */
    public static Bitmap decodeBitmap(android.content.res.Resources res, int resId, int width, int height) {
        if (res == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        int sample = 1;
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeResource(res, resId, opts);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** The picture's size and type read from the file's header alone; null when it isn't a readable picture. */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /** Reads the file at about the size asked (sampled down by powers of two); exact when scale. */
    public static Bitmap decodeBitmap(String path, int width, int height, boolean scale) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
            return null;
        }
        return scale ? scaleBitmap(bitmap, width, height) : bitmap;
    }

    /**
     * A new bitmap of at most maxPixels pixels (width times height), scaled down keeping its proportions; the source
     * stays as it is, so the caller may recycle the result alone.
     */
    public static Bitmap compressToLimit(Bitmap src, int maxPixels) {
        if (src == null) {
            return null;
        }
        long pixels = (long) src.getWidth() * src.getHeight();
        if (pixels <= maxPixels) {
            return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        double ratio = Math.sqrt((double) maxPixels / pixels);
        int w = Math.max(1, (int) (src.getWidth() * ratio));
        int h = Math.max(1, (int) (src.getHeight() * ratio));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /**
     * A copy of the bitmap scaled down (keeping its proportions) until it takes at most maxKb
     * kilobytes as a JPEG of quality 70; the source stays as it is.
     */
    public static Bitmap compressToSize(Bitmap src, int maxKb) {
        if (src == null) {
            return null;
        }
        Bitmap current = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, false);
        while (current.getWidth() > 16 && current.getHeight() > 16) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, 70, out);
            if (out.size() <= maxKb * 1024L) {
                break;
            }
            current = Bitmap.createScaledBitmap(current, current.getWidth() * 3 / 4, current.getHeight() * 3 / 4, true);
        }
        return current;
    }

    public static boolean isLight(int color) {
        return Color.luminance(color) > 0.5f;
    }

    /** src shrunk, keeping its shape, so neither side is longer than maxSize; src itself when it fits. */
    public static Bitmap scale(Bitmap src, int maxSize) {
        if (src == null || maxSize <= 0 || (src.getWidth() <= maxSize && src.getHeight() <= maxSize)) {
            return src;
        }
        float ratio = Math.min((float) maxSize / src.getWidth(), (float) maxSize / src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * ratio)),
                Math.max(1, Math.round(src.getHeight() * ratio)), true);
    }
}
