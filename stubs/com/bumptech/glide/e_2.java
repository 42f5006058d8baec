package com.bumptech.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Stand-in for Glide 3.7.0's {@link BitmapRequestBuilder} under its obfuscated name, wrapping the real one:
 * a(id) = placeholder, b(id) = error, g(id) = fallback, e(id) = animate, b(w, h) = override, a(format) = format,
 * b() = fitCenter, c() = centerCrop, do__5(transcoder, class) = transcode; the rest as in
 * {@link GenericRequestFacade}.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class e_2<M> extends GenericRequestFacade<Bitmap, e_2<M>> {
    e_2(BitmapRequestBuilder request) {
        super(request);
    }

    private BitmapRequestBuilder bitmap() {
        return (BitmapRequestBuilder) request;
    }

    public e_2<M> a(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    public e_2<M> b(int resourceId) {
        request.error(resourceId);
        return this;
    }

    public e_2<M> g(int resourceId) {
        request.fallback(resourceId);
        return this;
    }

    public e_2<M> e(int animationId) {
        bitmap().animate(animationId);
        return this;
    }

    public e_2<M> b(int width, int height) {
        return a(width, height);
    }

    public e_2<M> a(DecodeFormat format) {
        bitmap().format(format);
        return this;
    }

    public e_2<M> a(a_2 format) {
        return a(format.real);
    }

    public e_2<M> b() {
        bitmap().fitCenter();
        return this;
    }

    @Override
    public e_2<M> c() {
        bitmap().centerCrop();
        return this;
    }

    public e_2<M> do__5(ResourceTranscoder transcoder, Class transcodeClass) {
        return new e_2<M>(((BitmapTypeRequest) request).transcode(transcoder, transcodeClass));
    }

    public e_2<M> format(DecodeFormat format) {
        return a(format);
    }

    public e_2<M> fitCenter() {
        return b();
    }
}
