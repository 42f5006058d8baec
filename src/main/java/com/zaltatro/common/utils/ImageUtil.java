package com.zaltatro.common.utils;

import android.graphics.Bitmap;

public class ImageUtil {

    /** The bitmap scaled down, keeping its ratio, so that its longer side is at most maxSize; smaller ones as they are. */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
