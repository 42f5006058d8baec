package com.zaltatro.android.audiobook.detail.widget;

import android.view.View;

/**
 * A part of the audiobook detail page that works on a piece of the page's view tree: the
 * subclass sets the root it was given and looks its views up under it.
 */
public class BaseWidget {

    /** The root of the views this part works on; null until the subclass sets it. */
    protected View rootView;

    /** The view with the given id under the root; null while there is no root or no such view. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }
}
