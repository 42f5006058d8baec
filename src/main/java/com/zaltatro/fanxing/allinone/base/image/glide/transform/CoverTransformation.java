package com.zaltatro.fanxing.allinone.base.image.glide.transform;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.e_2;

/** A song cover fills its view: the picture is cropped to the view's size about its centre. */
public class CoverTransformation extends e_2 {
    public CoverTransformation(Context context) {
        super(context);
    }
}
