package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;

/** Stand-in for Glide 3.7.0's {@link CenterCrop} transformation under its obfuscated name. */
public class e_2 extends CenterCrop {
    public e_2(Context context) {
        super(context);
    }
}
