package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * A part of a page that shows short videos (a live preview, a favourites list): it keeps its host
 * page and the view it fills, and follows the host's lifecycle through the hooks it overrides.
 */
public abstract class ShortVideoBaseDelegate {
    protected final AbsFrameworkFragment hostFragment;
    /** The part's own view, once it was made. */
    protected View contentView;
    /** The page's root view the part was set up in. */
    protected View rootView;
    private boolean destroyed;

    public ShortVideoBaseDelegate(AbsFrameworkFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    public Context getContext() {
        return hostFragment == null ? null : hostFragment.getContext();
    }

    /** Finds the part's views under the page's root. */
    public void initView(View rootView) {
        this.rootView = rootView;
    }

    /** The host's views exist. */
    public void onViewCreated(View view) {
        initView(view);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Subclasses that override this call super.onDestroy(), which marks the part destroyed. */
    public void onDestroy() {
        destroyed = true;
    }

    /** After onDestroy: the part must not load or show anything any more. */
    public boolean isDestroyed() {
        return destroyed;
    }
}
