package com.bumptech.glide.f.a;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * Stand-in for Glide 3.7.0's {@link GlideAnimation} under its obfuscated name: a(current, adapter) = animate.
 * {@link #of} lets a real animation be seen under this name.
 */
public interface c_2<R> extends GlideAnimation<R> {
    boolean a(R current, ViewAdapter adapter);

    @Override
    default boolean animate(R current, ViewAdapter adapter) {
        return a(current, adapter);
    }

    @SuppressWarnings("unchecked")
    static <R> c_2<R> of(final GlideAnimation<? super R> animation) {
        if (animation == null || animation instanceof c_2) {
            return (c_2<R>) animation;
        }
        return (current, adapter) -> ((GlideAnimation<R>) animation).animate(current, adapter);
    }
}
