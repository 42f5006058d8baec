package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Stand-in for Glide 3.7.0's {@link ImageViewTarget} under its obfuscated name: a(resource) = setResource,
 * a(resource, animation) = onResourceReady, a(exception, drawable) = onLoadFailed; resources come under the
 * app's types.
 */
public abstract class e_2<Z> extends ImageViewTarget<Z> implements j<Z> {
    public e_2(ImageView view) {
        super(view);
    }

    /** getView under its obfuscated name. */
    public ImageView e_() {
        return getView();
    }

    protected abstract void a(Z resource);

    public void a(Z resource, c_2<? super Z> animation) {
        super.onResourceReady(resource, animation);
    }

    public void a(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setResource(Z resource) {
        a((Z) b_2.of(resource));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
        a((Z) b_2.of(resource), c_2.<Z>of(animation));
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }
}
