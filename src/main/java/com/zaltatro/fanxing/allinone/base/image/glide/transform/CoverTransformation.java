package com.zaltatro.fanxing.allinone.base.image.glide.transform;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/** A song cover fills its view: the picture is cropped to the view's size about its centre. */
public class CoverTransformation extends CenterCrop {
    public CoverTransformation(Context context) {
        super(context);
    }
}
