package com.zaltatro.android.userCenter;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base of the tab pages of the add-friend screen: each page lists accounts the user may follow.
 */
public class AddFollowListBaseFragment extends DelegateFragment {

    /** Scrolls the page's list back to its first row; each page scrolls its own list. */
    public void scrollToTop() {
    }

    /** Called by the host when the skin changes, so each tab repaints as if it were on top. */
    public void onUpdateSkin() {
        if (isAlive()) {
            onSkinAllChanged();
        }
    }
}
