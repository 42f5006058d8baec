package com.zaltatro.android.app.tabting.follow.mine;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The page of the "mine" tab: the navigation page with the user's tabs is its child. Pages opened
 * from the tab (the playlist import, for one) are started with it as their target, so that their
 * results come back to it.
 */
public class MineMainFragment extends DelegateFragment {
}
