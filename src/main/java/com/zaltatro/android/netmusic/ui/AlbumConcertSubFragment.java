package com.zaltatro.android.netmusic.ui;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A tab of AlbumConcertMainFragment (the record store, the shows). The host reads the tab's own
 * pager through getSwipeDelegate() and passes skin changes on to it.
 */
public abstract class AlbumConcertSubFragment extends DelegateFragment {

    /** The skin changed: the tab takes its colours again. */
    public abstract void updateSkin();
}
