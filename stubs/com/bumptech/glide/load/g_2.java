package com.bumptech.glide.load;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.engine.Resource;

/**
 * Stand-in for Glide 3.7.0's {@link Transformation} under its obfuscated name: a(resource, w, h) = transform,
 * a() = getId; the real methods hand on to them so Glide runs the app's transformations.
 */
public interface g_2<T> extends Transformation<T> {
    k<T> a(k<T> resource, int outWidth, int outHeight);

    String a();

    @Override
    default Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        return a(k.of(resource), outWidth, outHeight);
    }

    @Override
    default String getId() {
        return a();
    }
}
