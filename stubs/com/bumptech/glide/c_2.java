package com.bumptech.glide;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for Glide 3.7.0's {@link DrawableRequestBuilder} under its obfuscated name, wrapping the real one:
 * b(id) = placeholder, b(transformations...) = bitmapTransform, e(id) and b(drawable) = error, i(id) = fallback, a(ms) = crossFade(ms), b() = fitCenter,
 * c() = centerCrop, d() = crossFade(), do__2(request) = thumbnail(request); the rest as in
 * {@link GenericRequestFacade}.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class c_2<M> extends GenericRequestFacade<com.bumptech.glide.load.resource.drawable.GlideDrawable, c_2<M>> {
    c_2(DrawableRequestBuilder<M> request) {
        super(request);
    }

    DrawableRequestBuilder<M> drawable() {
        return (DrawableRequestBuilder<M>) request;
    }

    @Override
    protected void applyTransform(Transformation[] transformations) {
        drawable().bitmapTransform(transformations);
    }

    public c_2<M> b(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    public c_2<M> e(int resourceId) {
        request.error(resourceId);
        return this;
    }

    /** error(Drawable) under its obfuscated name; a(Drawable) is the placeholder. */
    public c_2<M> b(android.graphics.drawable.Drawable errorDrawable) {
        request.error(errorDrawable);
        return this;
    }

    public c_2<M> i(int resourceId) {
        request.fallback(resourceId);
        return this;
    }

    public c_2<M> a(int duration) {
        drawable().crossFade(duration);
        return this;
    }

    public c_2<M> b() {
        drawable().fitCenter();
        return this;
    }

    @Override
    public c_2<M> c() {
        drawable().centerCrop();
        return this;
    }

    public c_2<M> d() {
        drawable().crossFade();
        return this;
    }

    public c_2<M> do__2(c_2<?> thumbnail) {
        drawable().thumbnail(thumbnail.drawable());
        return this;
    }

    public c_2<M> bitmapTransform(Transformation... transformations) {
        return a(transformations);
    }

    /** bitmapTransform under its obfuscated name. */
    public c_2<M> b(Transformation... transformations) {
        return bitmapTransform(transformations);
    }

    public c_2<M> fitCenter() {
        return b();
    }

    public c_2<M> crossFade() {
        return d();
    }

    public c_2<M> crossFade(int duration) {
        return a(duration);
    }
}
