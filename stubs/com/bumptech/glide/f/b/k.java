package com.bumptech.glide.f.b;

import android.view.View;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Stand-in for Glide 3.7.0's {@link ViewTarget} under its obfuscated name: a(resource, animation) =
 * onResourceReady, static a(id) = setTagId.
 */
public abstract class k<V extends View, Z> extends ViewTarget<V, Z> implements j<Z> {
    public k(V view) {
        super(view);
    }

    public static void a(int tagId) {
        ViewTarget.setTagId(tagId);
    }

    public abstract void a(Z resource, c_2<? super Z> animation);

    @SuppressWarnings("unchecked")
    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
        a((Z) b_2.of(resource), c_2.<Z>of(animation));
    }
}
