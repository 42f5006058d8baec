package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

/** Stand-in for Glide 3.7.0's {@link TransformationUtils} under its obfuscated name: a(...) = centerCrop. */
public final class r {
    private r() {
    }

    public static Bitmap a(Bitmap recycled, Bitmap toCrop, int width, int height) {
        return TransformationUtils.centerCrop(recycled, toCrop, width, height);
    }
}
