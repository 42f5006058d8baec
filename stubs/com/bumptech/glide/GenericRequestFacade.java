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
 * a(priority) = priority, a(drawable) = placeholder, a(listener) = listener, a(transformations...) = transform, a() = dontAnimate,
 * c() = centerCrop, a(target) / a(ImageView) = into, l() = preload(), d(w, h) = preload(w, h),
 * do__4(f) = thumbnail(f). The real names stand beside them for callers that mix both.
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
    protected void applyTransform(Transformation[] transformations) {
        request.transform(transformations);
    }

    public S a(int width, int height) {
        request.override(width, height);
        return self();
    }

    public S a(android.graphics.drawable.Drawable placeholder) {
        request.placeholder(placeholder);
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
        applyTransform(transformations);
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

    // the real names, for callers that mix them with the obfuscated ones

    public S placeholder(int resourceId) {
        request.placeholder(resourceId);
        return self();
    }

    public S error(int resourceId) {
        request.error(resourceId);
        return self();
    }

    public S override(int width, int height) {
        return a(width, height);
    }

    public S skipMemoryCache(boolean skip) {
        return a(skip);
    }

    public S diskCacheStrategy(DiskCacheStrategy strategy) {
        return a(strategy);
    }

    public S priority(Priority priority) {
        return a(priority);
    }

    public S listener(RequestListener listener) {
        return a(listener);
    }

    public S transform(Transformation... transformations) {
        return a(transformations);
    }

    public S dontAnimate() {
        return a();
    }

    public S centerCrop() {
        return c();
    }

    public S thumbnail(float sizeMultiplier) {
        return do__4(sizeMultiplier);
    }

    public <Y extends Target> Y into(Y target) {
        return a(target);
    }

    public Target<T> into(ImageView view) {
        return a(view);
    }

    public FutureTarget<T> into(int width, int height) {
        return c(width, height);
    }

    public Target<T> preload() {
        return l();
    }
}
