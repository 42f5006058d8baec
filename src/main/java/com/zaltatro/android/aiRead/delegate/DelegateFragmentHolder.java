/*
 * Holds the DelegateFragment given at construction and hands it back through getFragment; nothing
 * in the class reassigns it.
 */
package com.zaltatro.android.aiRead.delegate;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class DelegateFragmentHolder {
    private DelegateFragment fragment;

    public DelegateFragmentHolder(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

}
