package com.zaltatro.android.mv.ad;

import com.zaltatro.android.mv.ChildMVPlaybackFragment;

import java.lang.ref.WeakReference;

/** The ad presenter of the MV page; it holds the page weakly, so that a late ad cannot keep it. */
public class AdPresenter implements AdContract.AdPresenter {
    private WeakReference<ChildMVPlaybackFragment> fragmentRef;

    public AdPresenter(ChildMVPlaybackFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /** The page the ad is for, or null once it is gone or released. */
    public ChildMVPlaybackFragment getFragment() {
        return fragmentRef == null ? null : fragmentRef.get();
    }

    @Override
    public void release() {
        if (fragmentRef != null) {
            fragmentRef.clear();
            fragmentRef = null;
        }
    }
}
