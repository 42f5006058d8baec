package com.zaltatro.android.musiccircle.dynamic;

import com.zaltatro.android.common.delegate.DelegateFragment;

import java.lang.ref.WeakReference;

/**
 * The presenter of a feed page's top-left entry (the circle that the page shows there). The pages
 * create it with themselves and check that it is there before they report the badge's tab; the
 * entry's name, description and cover reach the page as CircleInfoBuilder events.
 */
public class DynamicTopLeftPresenter {

    private final WeakReference<DelegateFragment> pageRef;

    public DynamicTopLeftPresenter(DelegateFragment page) {
        this.pageRef = new WeakReference<DelegateFragment>(page);
    }

    /** The page that shows the entry, or null once it is gone. */
    public DelegateFragment getPage() {
        return pageRef.get();
    }
}
