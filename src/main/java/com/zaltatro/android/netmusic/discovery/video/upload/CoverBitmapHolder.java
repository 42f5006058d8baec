package com.zaltatro.android.netmusic.discovery.video.upload;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The cover of the video being uploaded, shared by the pages of the upload flow: the picture the
 * user chose ({@link #coverBitmap}), the one saved with the upload ({@link #cover}), its file, and
 * a memory cache of the thumbnails of the videos to choose from (sized in kilobytes).
 */
public class CoverBitmapHolder {

    /** The cover the user chose for the video. */
    public static volatile Bitmap coverBitmap;
    /** The cover saved with the upload, shown on the page that ends the flow. */
    public static volatile Bitmap cover;

    private static LruCache<String, Bitmap> thumbnails;

    private static synchronized LruCache<String, Bitmap> cache(int maxKilobytes) {
        if (thumbnails == null) {
            thumbnails = new LruCache<String, Bitmap>(maxKilobytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };
        }
        return thumbnails;
    }

    /** The thumbnail kept for the video at {@code path}, or null. */
    public static Bitmap get(String path, int maxKilobytes) {
        return path == null ? null : cache(maxKilobytes).get(path);
    }

    public static void put(Bitmap bitmap, String path, int maxKilobytes) {
        if (bitmap != null && path != null) {
            cache(maxKilobytes).put(path, bitmap);
        }
    }

    /**
     * Writes the cover of the video at {@code videoPath} as a JPEG in the app's cache and keeps it
     * as the upload's cover; returns the file's path, or null when there is no cover or it could
     * not be written.
     */
    public static String saveCover(Bitmap bitmap, String videoPath) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File dir = new File(KGCommonApplication.getContext().getCacheDir(), "video_cover");
        dir.mkdirs();
        String name = Integer.toHexString(String.valueOf(videoPath).hashCode()) + ".jpg";
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
        cover = bitmap;
        return file.getAbsolutePath();
    }

    public static String saveCoverBitmap(Bitmap bitmap, String videoPath) {
        return saveCover(bitmap, videoPath);
    }

    public static String saveToFile(Bitmap bitmap, String videoPath) {
        return saveCover(bitmap, videoPath);
    }
}
