/*
 * ResourceCallback base for Drawable results. It reports Drawable.class as the result type and
 * makes the start and error hooks no-ops, so a subclass can override only onResult or the hooks it
 * needs.
 */
package com.zaltatro.fanxing.allinone.base.image;

import android.graphics.drawable.Drawable;

public abstract class DrawableTarget implements ResourceCallback<Drawable> {

    @Override
    public Class<Drawable> getResultClass() {
        return Drawable.class;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(boolean final_) {

    }

    /** The loaded picture (a Drawable); does nothing unless overridden. */
    public void onResult(Object result) {
    }
}
