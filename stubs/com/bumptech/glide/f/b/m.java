package com.bumptech.glide.f.b;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Stand-in for the animated-image target of the app's Glide build: shows the loaded (gif/webp) drawable in the
 * view and starts it, but only while the owning fragment is still added.
 */
public class m extends ImageViewTarget<GifDrawable> {
    private final Fragment fragment;

    public m(ImageView view, Fragment fragment) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    protected void setResource(GifDrawable resource) {
        if (fragment != null && !fragment.isAdded()) {
            return;
        }
        view.setImageDrawable(resource);
        if (resource != null && resource.isAnimated()) {
            resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
            resource.start();
        }
    }
}
