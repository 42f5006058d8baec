package com.bumptech.glide.f;

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Stand-in for Glide 3.7.0's {@link RequestListener} under its obfuscated name:
 * a(exception, model, target, isFirst) = onException, a(resource, model, target, fromMemory, isFirst) =
 * onResourceReady; resources and targets come under the app's types.
 */
public abstract class f_2<T, R> implements RequestListener<T, R> {
    public abstract boolean a(Exception e, T model, j<R> target, boolean isFirstResource);

    public abstract boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);

    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        return a(e, model, j.of(target), isFirstResource);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        return a((R) b_2.of(resource), model, j.of(target), isFromMemoryCache, isFirstResource);
    }
}
