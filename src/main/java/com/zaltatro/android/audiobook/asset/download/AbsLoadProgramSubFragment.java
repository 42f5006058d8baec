package com.zaltatro.android.audiobook.asset.download;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A tab of the program download manager (downloaded, downloading). The manager hands each tab
 * itself as the page that shows it, and tells it about tab changes, skin changes and a tap on the
 * title that scrolls the list back to the top.
 */
public abstract class AbsLoadProgramSubFragment extends DelegateFragment {

    /** The manager page that holds this tab. */
    public abstract void setDelegateFragment(DelegateFragment delegateFragment);

    /** The manager switched to the tab at position. */
    public void onTabChanged(int position) {
    }

    /** Brings the tab's list back to its first row; a tab without a list has nothing to do. */
    public void scrollToTop() {
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }
}
