/*
 * Immutable pairing of a decoded Bitmap with a rotation value, constructed only inside this
 * package.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.graphics.Bitmap;

public class BitmapHolder {
    public final Bitmap bitmap;
    public final int rotation;

    BitmapHolder(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }
}
