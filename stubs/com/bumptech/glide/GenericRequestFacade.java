package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.b.b_2;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Stand-in base of the obfuscated request builders (c_2, d_2, e_2, GifRequestFacade): the options shared by
 * Glide 3.7.0's {@link GenericRequestBuilder} under the one-letter names the app calls, each handed on to the
 * wrapped real builder. a(w, h) = override, a(boolean) = skipMemoryCache, a(strategy) = diskCacheStrategy,
 * a(priority) = priority, a(listener) = listener, a(transformations...) = transform, a() = dontAnimate,
 * c() = centerCrop, a(target) / a(ImageView) = into, l() = preload(), d(w, h) = preload(w, h),
 * do__4(f) = thumbnail(f).
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class GenericRequestFacade<T, S extends GenericRequestFacade<T, S>> {
    protected final GenericRequestBuilder request;

    protected GenericRequestFacade(GenericRequestBuilder request) {
        this.request = request;
    }

    protected S self() {
        return (S) this;
    }

    /** centerCrop() of the real builder type. */
    public abstract S c();

    /** Hands the transformations on as the real builder takes them. */
    protected void transform(Transformation[] transformations) {
        request.transform(transformations);
    }

    public S a(int width, int height) {
        request.override(width, height);
        return self();
    }

    public S a(boolean skipMemoryCache) {
        request.skipMemoryCache(skipMemoryCache);
        return self();
    }

    public S a(b_2 strategy) {
        request.diskCacheStrategy(strategy.real);
        return self();
    }

    public S a(DiskCacheStrategy strategy) {
        request.diskCacheStrategy(strategy);
        return self();
    }

    public S a(j priority) {
        request.priority(priority.real);
        return self();
    }

    public S a(Priority priority) {
        request.priority(priority);
        return self();
    }

    public S a(RequestListener listener) {
        request.listener(listener);
        return self();
    }

    public S a(Transformation... transformations) {
        transform(transformations);
        return self();
    }

    public S a() {
        request.dontAnimate();
        return self();
    }

    public S do__4(float sizeMultiplier) {
        request.thumbnail(sizeMultiplier);
        return self();
    }

    public <Y extends Target> Y a(Y target) {
        return (Y) request.into(target);
    }

    public Target<T> a(ImageView view) {
        return request.into(view);
    }

    public Target<T> l() {
        return request.preload();
    }

    public Target<T> d(int width, int height) {
        return request.preload(width, height);
    }

    public FutureTarget<T> c(int width, int height) {
        return request.into(width, height);
    }
}
