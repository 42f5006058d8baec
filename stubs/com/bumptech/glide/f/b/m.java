package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Stand-in for the animated-image target of the app's Glide build: shows the loaded (gif/webp) drawable in the
 * view under the app's type and starts it, but only while the owning fragment is still added.
 */
public class m extends ImageViewTarget<GlideDrawable> implements j<GlideDrawable> {
    private final Fragment fragment;

    public m(ImageView view, Fragment fragment) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    protected void setResource(GlideDrawable resource) {
        if (fragment != null && !fragment.isAdded()) {
            return;
        }
        Drawable drawable = (Drawable) b_2.of(resource);
        view.setImageDrawable(drawable);
        if (resource != null && resource.isAnimated()) {
            resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
            resource.start();
        }
    }
}
