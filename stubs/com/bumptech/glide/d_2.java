package com.bumptech.glide;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Stand-in for Glide 3.7.0's {@link DrawableTypeRequest} under its obfuscated name, wrapping the real one:
 * j() and k() = asBitmap, n() = asGif, b(target) = downloadOnly(target), e(w, h) = downloadOnly(w, h).
 */
public class d_2<M> extends c_2<M> {
    d_2(DrawableTypeRequest<M> request) {
        super(request);
    }

    private DrawableTypeRequest<M> type() {
        return (DrawableTypeRequest<M>) request;
    }

    public e_2<M> j() {
        return new e_2<M>(type().asBitmap());
    }

    public e_2<M> k() {
        return j();
    }

    public GifRequestFacade<M> n() {
        return new GifRequestFacade<M>(type().asGif());
    }

    public <Y extends Target<File>> Y b(Y target) {
        return type().downloadOnly(target);
    }

    public FutureTarget<File> e(int width, int height) {
        return type().downloadOnly(width, height);
    }

    public e_2<M> asBitmap() {
        return j();
    }

    public GifRequestFacade<M> asGif() {
        return n();
    }

    /** asGif() under the other short name some of the app's calls use. */
    public GifRequestFacade<M> o() {
        return n();
    }

    public <Y extends Target<File>> Y downloadOnly(Y target) {
        return b(target);
    }

    public FutureTarget<File> downloadOnly(int width, int height) {
        return e(width, height);
    }
}
