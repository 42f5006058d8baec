package com.zaltatro.android.app;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * A page of the listen tab that slides in over the main page; it recolours itself when the skin
 * changes under it.
 */
public abstract class ListenSlideFragment extends AbsFrameworkFragment {

    /** The skin changed; force recolours even views that are not shown. */
    public abstract void updateSkin(boolean force);
}
