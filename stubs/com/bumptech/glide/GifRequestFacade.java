package com.bumptech.glide;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Stand-in for Glide 3.7.0's {@link GifRequestBuilder} as the app's code calls it after n() (asGif):
 * b(id) = placeholder, b() = dontAnimate, e(id) = error, c() = centerCrop; the rest as in {@link GenericRequestFacade}.
 */
public class GifRequestFacade<M> extends GenericRequestFacade<GifDrawable, GifRequestFacade<M>> {
    GifRequestFacade(GifRequestBuilder<M> request) {
        super(request);
    }

    public GifRequestFacade<M> b(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    public GifRequestFacade<M> b() {
        request.dontAnimate();
        return this;
    }

    public GifRequestFacade<M> e(int resourceId) {
        request.error(resourceId);
        return this;
    }

    @Override
    public GifRequestFacade<M> c() {
        ((GifRequestBuilder<M>) request).centerCrop();
        return this;
    }
}
