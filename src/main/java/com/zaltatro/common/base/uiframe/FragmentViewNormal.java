package com.zaltatro.common.base.uiframe;

import android.content.Context;

/**
 * The view of an ordinary page: it can be slid away to go back. Pages whose view draws a placeholder
 * while they open extend it.
 */
public class FragmentViewNormal extends FragmentViewSwipeBase {

    public FragmentViewNormal(Context context) {
        super(context);
    }
}
