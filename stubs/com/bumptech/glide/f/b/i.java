package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.request.target.SquaringDrawable;

/**
 * Stand-in for Glide 3.7.0's {@link SquaringDrawable} under its obfuscated name; getCurrent() gives the
 * wrapped drawable under the app's type.
 */
public class i extends b_2 {
    public i(SquaringDrawable real) {
        super(real);
    }

    @Override
    public Drawable getCurrent() {
        return (Drawable) b_2.of(real.getCurrent());
    }
}
