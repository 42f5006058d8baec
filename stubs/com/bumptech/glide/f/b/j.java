package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * Stand-in for Glide 3.7.0's {@link Target} under its obfuscated name. {@link #of} lets a real target be seen
 * under this name.
 */
public interface j<R> extends Target<R> {
    static <R> j<R> of(final Target<R> target) {
        if (target == null || target instanceof j) {
            return (j<R>) target;
        }
        return new j<R>() {
            @Override public void onLoadStarted(Drawable placeholder) { target.onLoadStarted(placeholder); }
            @Override public void onLoadFailed(Exception e, Drawable error) { target.onLoadFailed(e, error); }
            @Override public void onResourceReady(R resource, GlideAnimation<? super R> animation) {
                target.onResourceReady(resource, animation);
            }
            @Override public void onLoadCleared(Drawable placeholder) { target.onLoadCleared(placeholder); }
            @Override public void getSize(SizeReadyCallback cb) { target.getSize(cb); }
            @Override public void setRequest(Request request) { target.setRequest(request); }
            @Override public Request getRequest() { return target.getRequest(); }
            @Override public void onStart() { target.onStart(); }
            @Override public void onStop() { target.onStop(); }
            @Override public void onDestroy() { target.onDestroy(); }
        };
    }
}
