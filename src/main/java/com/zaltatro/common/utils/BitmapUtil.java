package com.zaltatro.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * More bitmap helpers: saving, blurring, and the theme colour taken from a cover's colour.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** An image size in pixels for the screen: size is in dp, or in pixels already with inPixels. */
    public static int getScaledSize(android.content.Context context, int size, boolean inPixels) {
        return inPixels ? size : DisplayUtils.dip2px(context, size);
    }

    /** Writes the bitmap to the path in the format; true when written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!BitmapUtils.isAvailable(bitmap) || path == null) {
            return false;
        }
        File file = new File(path);
        FileUtils2.createParentDirs(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        } finally {
            CursorUtils.closeQuietly(out);
        }
    }

    /**
     * The bitmap as JPEG of at most maxBytes: from the given quality down in steps of 10 until
     * the bytes fit (or the quality reaches 10).
     */
    public static java.io.ByteArrayOutputStream compressToSize(Bitmap bitmap, int maxBytes, int quality) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out;
    }

    /** A blurred copy of the bitmap, blurred over the given radius. */
    public static Bitmap fastBlur(Bitmap src, int radius) {
        return com.zaltatro.common.base.BlurUtils.fastBlur(com.zaltatro.common.app.KGCommonApplication.getContext(), src, radius);
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) { return BitmapUtils.scaleBitmap(src, width, height); }

    /** The drawable resource decoded and scaled to exactly width x height; null when it can't be read. */
    public static Bitmap decodeScaled(android.content.res.Resources res, int resId, int width, int height) {
        Bitmap bitmap = BitmapUtils.decodeResource(res, resId);
        return bitmap == null ? null : BitmapUtils.scaleBitmap(bitmap, width, height);
    }
    public static Bitmap scale(Bitmap src, int width, int height) { return BitmapUtils.scaleBitmap(src, width, height); }

    /**
     * The top heightRatio (0..1] of the bitmap, scaled by sx and sy; for example ratio 0.9 and 0.25
     * of a 1080x1920 bitmap give 270x432. Null for a null bitmap.
     */
    public static Bitmap scale(Bitmap src, float heightRatio, float sx, float sy) {
        if (src == null) {
            return null;
        }
        int height = Math.max(1, Math.min(src.getHeight(), Math.round(src.getHeight() * heightRatio)));
        int outWidth = Math.max(1, Math.round(src.getWidth() * sx));
        int outHeight = Math.max(1, Math.round(height * sy));
        Bitmap top = height == src.getHeight() ? src : Bitmap.createBitmap(src, 0, 0, src.getWidth(), height);
        return Bitmap.createScaledBitmap(top, outWidth, outHeight, true);
    }
    public static Bitmap cropBitmap(Bitmap src, int width, int height) { return BitmapUtils.cropBitmap(src, 0, 0, width, height); }
    public static Bitmap decodeFile(String path) { return BitmapUtils.decodeFile(path); }
    public static Bitmap decodeFile(String path, int width, int height) { return BitmapUtils.decodeBitmap(path, width, height, false); }

    /** The picture file read at 1/sampleSize of its size on each side; null when it can't be read. */
    public static Bitmap decodeSampledFile(String path, int sampleSize) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        try {
            return android.graphics.BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap createColorBitmap(int color, int width, int height) { return BitmapUtils.createColorBitmap(color, width, height); }
    public static Bitmap overlayColor(Bitmap src, int color) { return BitmapUtils.overlayColor(src, color); }

    /** A copy that keeps only the pixels of the given colour; every other pixel turns transparent (a QR code's background). */
    public static Bitmap recolorBitmap(Bitmap src, int color) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != color) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static void recycle(Bitmap bitmap) { BitmapUtils.recycle(bitmap); }

    /** The app's own drawable resource as a bitmap; null when it can't be read. */
    public static Bitmap decodeResource(int resId) {
        return BitmapUtils.decodeResource(com.zaltatro.common.app.KGCommonApplication.getContext().getResources(), resId);
    }

    /** The bitmap as a drawable of the app's resources (its density); null for a null bitmap. */
    public static Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(com.zaltatro.common.app.KGCommonApplication.getContext().getResources(), bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The colour darkened by level tenths of its brightness. */
    public static int adjustColor(int color, int level) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, hsv[2] * (1f - level / 10f));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The mean colour of the bitmap (read on a grid of at most 32 x 32 pixels), darkened by level
     * tenths as adjustColor does; black for no usable bitmap.
     */
    public static int extractColor(Bitmap bitmap, int level) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.BLACK;
        }
        int stepX = Math.max(1, bitmap.getWidth() / 32);
        int stepY = Math.max(1, bitmap.getHeight() / 32);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                n++;
            }
        }
        return adjustColor(Color.rgb((int) (r / n), (int) (g / n), (int) (b / n)), level);
    }

    /** A colour for the page around a cover: the cover's hue, dark enough for white text. */
    public static int getThemeColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(hsv[2], 0.55f);
        hsv[1] = Math.min(hsv[1], 0.8f);
        return Color.HSVToColor(0xff, hsv);
    }

    /**
     * A blurred copy (three box-blur passes of the radius); with recycleSource the source is
     * recycled afterwards.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean recycleSource) {
        if (!BitmapUtils.isAvailable(src) || radius < 1) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (recycleSource) {
            src.recycle();
        }
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int p = in[index(line, i, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                int leave = i - r;
                int enter = i + r + 1;
                if (leave >= 0) {
                    int p = in[index(line, leave, w, horizontal)];
                    a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (enter < len) {
                    int p = in[index(line, enter, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    /** The QR code of content, width x height pixels, in the two colours; null when the content does not fit a code. */
    /** A copy of the bitmap with its corners rounded by the radius (px); null for null. */
    public static Bitmap roundCorners(Bitmap src, float radius) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new android.graphics.BitmapShader(src, android.graphics.Shader.TileMode.CLAMP,
                android.graphics.Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * A copy of the bitmap with each corner rounded by its own radii (px): eight values, x and y of
     * the top-left, top-right, bottom-right and bottom-left corners, as Path.addRoundRect takes
     * them; null for null.
     */
    public static Bitmap toRoundCorner(Bitmap src, float[] radii) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new android.graphics.BitmapShader(src, android.graphics.Shader.TileMode.CLAMP,
                android.graphics.Shader.TileMode.CLAMP));
        android.graphics.Path path = new android.graphics.Path();
        path.addRoundRect(new android.graphics.RectF(0, 0, src.getWidth(), src.getHeight()), radii,
                android.graphics.Path.Direction.CW);
        canvas.drawPath(path, paint);
        return out;
    }

    public static Bitmap createQrCode(String content, int width, int height, int foreground, int background) {
        return createQRCode(content, width, height, foreground, background);
    }

    public static Bitmap createQRCode(String content, int width, int height, int foreground, int background) {
        if (content == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(content, com.google.zxing.BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? foreground : background;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (com.google.zxing.WriterException e) {
            return null;
        }
    }

    /**
     * The QR code in the picture at path, read from a copy about 200 pixels high; null when the
     * file can't be decoded or holds no readable code.
     */
    public static com.google.zxing.Result decodeQrCode(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, options.outHeight / 200);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        java.util.Map<com.google.zxing.DecodeHintType, Object> hints = new java.util.HashMap<>();
        hints.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "UTF8");
        com.google.zxing.BinaryBitmap binaryBitmap = new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(
                        new com.google.zxing.RGBLuminanceSource(width, height, pixels)));
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(binaryBitmap, hints);
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }

    /**
     * The picture at source: a web address (http or https) is fetched, anything else is read as a
     * local file; null when it cannot be had or decoded. Blocks while fetching: call it off the main
     * thread.
     */
    public static Bitmap loadBitmap(String source) {
        if (android.text.TextUtils.isEmpty(source)) {
            return null;
        }
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            return decodeFile(source);
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(source).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The local file of the picture at url in the image cache, fetched into it when not there yet;
     * null when it cannot be had. Blocks: call it off the main thread. The cache is shared, so
     * userId (the signed-in user) does not change the file.
     */
    public static File getCacheFile(String url, long userId) {
        if (android.text.TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return com.bumptech.glide.Glide.with(com.zaltatro.common.app.KGCommonApplication.getContext())
                    .load(url)
                    .downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                            com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies src over dest (the destination first); false when src is missing or the copy fails. */
    public static boolean copyFile(File dest, File src) {
        return src != null && src.isFile() && FileUtils2.copyFile(src, dest, true);
    }

    /** As {@link #loadBitmap(String)}, for the pictures that the signed-in user (userId) shares. */
    public static Bitmap loadBitmap(String source, long userId) {
        return loadBitmap(source);
    }

    /**
     * A new width x height bitmap: the source drawn inside a frame of borderWidth pixels in
     * borderColor; null for no source. The source stays as it is, so the caller may recycle it.
     */
    public static Bitmap addBorder(Bitmap src, int width, int height, int borderWidth, int borderColor) {
        if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(borderColor);
        int inner = Math.max(0, borderWidth);
        android.graphics.Rect dst = new android.graphics.Rect(inner, inner, Math.max(inner, width - inner),
                Math.max(inner, height - inner));
        canvas.drawBitmap(src, null, dst, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Writes the whole stream to the file (its folders made first) and closes the stream; true when written. */
    public static boolean saveStreamToFile(File file, java.io.InputStream in) {
        if (file == null || in == null) {
            return false;
        }
        FileUtils2.createParentDirs(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
