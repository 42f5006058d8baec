package com.zaltatro.android.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A shortcut's icon bitmap as a drawable. */
public class IconDrawable extends BitmapDrawable {

    public IconDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public IconDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
