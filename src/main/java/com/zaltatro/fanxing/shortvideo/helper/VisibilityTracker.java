package com.zaltatro.fanxing.shortvideo.helper;

import android.support.v4.app.Fragment;

import java.util.List;

/** Hands a page's visibility on to the pages it holds, when it is asked to. */
public class VisibilityTracker {

    public static void dispatch(Fragment fragment, boolean visible, boolean deliverSubFragment) {
        if (fragment == null || !deliverSubFragment || !fragment.isAdded()) {
            return;
        }
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        if (children == null) {
            return;
        }
        for (Fragment child : children) {
            if (child != null && child.isAdded()) {
                child.setUserVisibleHint(visible);
            }
        }
    }
}
