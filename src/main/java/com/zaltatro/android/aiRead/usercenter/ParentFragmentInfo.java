package com.zaltatro.android.aiRead.usercenter;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * What a tab page learns of the page that hosts it.
 */
public interface ParentFragmentInfo {

    /** The hosting page. */
    DelegateFragment getFragment();
}
