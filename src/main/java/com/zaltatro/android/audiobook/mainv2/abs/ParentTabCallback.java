/*
 * Lets a child page ask its parent whether its tab is selected and which child is current.
 */
package com.zaltatro.android.audiobook.mainv2.abs;

import com.zaltatro.android.common.delegate.DelegateFragment;

public interface ParentTabCallback {
    boolean isTabSelected();

    DelegateFragment getCurrentFragment();
}
