/*
 * Pairs a DelegateFragment with its argument Bundle, both fixed at construction, so they travel as
 * one value.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class FragmentArgs {
    private DelegateFragment fragment;
    private Bundle args;

    public FragmentArgs(DelegateFragment fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    public Bundle getArgs() {
        return args;
    }
}
