package com.zaltatro.common.base.drawable;

import android.graphics.Bitmap;

/** A background bitmap (see BitmapBackgroundDrawable) that a dialog lets go of when it closes (recycle). */
public class RecycleBitmapDrawable extends BitmapBackgroundDrawable {
    public RecycleBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public void recycle() {
        release();
    }
}
