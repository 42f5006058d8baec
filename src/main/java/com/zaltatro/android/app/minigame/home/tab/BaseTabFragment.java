package com.zaltatro.android.app.minigame.home.tab;

import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A tab of the game home page ({@link MgrFragment}): the home shows or hides its tab bar through
 * the tab, and hands it the listener that switches tabs.
 */
public abstract class BaseTabFragment extends DelegateFragment {

    /** Shows or hides what the tab puts over the home's tab bar. */
    public abstract void setTabVisible(boolean visible);

    /** The listener through which the tab asks the home to switch tabs. */
    public abstract void setOnTabChangeListener(MgrFragment.TabListener listener);
}
