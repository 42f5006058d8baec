package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

/** Saves a bitmap as an image file: PNG for a path ending in ".png", JPEG otherwise. */
public class ImageSaver {

    /** True when written. */
    public static boolean save(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase(java.util.Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return BitmapUtil.saveBitmap(bitmap, path, format);
    }
}
