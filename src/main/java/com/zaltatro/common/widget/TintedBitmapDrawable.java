package com.zaltatro.common.widget;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawable of an image resource, drawn in one colour (the image's shape, tinted). */
public class TintedBitmapDrawable extends BitmapDrawable {

    public TintedBitmapDrawable(Resources res, int resId, int tintColor) {
        super(res, BitmapFactory.decodeResource(res, resId));
        setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
    }
}
