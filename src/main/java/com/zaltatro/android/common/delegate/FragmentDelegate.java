package com.zaltatro.android.common.delegate;

import android.content.Context;
import android.view.View;

/**
 * A part of a page's behaviour kept apart from the page: it works on the page's views and context
 * and reports with the page's source path.
 */
public class FragmentDelegate {

    private final DelegateFragment fragment;

    public FragmentDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    /** The page's activity; null while the page is detached. */
    public Context getContext() {
        return fragment.getActivity();
    }

    /** A view of the page's content; null before the page has its view. */
    public <T extends View> T findViewById(int id) {
        View root = fragment.getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** The page's path in the statistics' terms, e.g. the list a song was played from. */
    public String getSourcePath() {
        return fragment.getSourcePath();
    }
}
