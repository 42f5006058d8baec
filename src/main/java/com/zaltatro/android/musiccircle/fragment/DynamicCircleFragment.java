/*
 * Shows a title bar with a fixed title and no back button, and hosts a single
 * DynamicCircleNewFragment in the fun container through the child FragmentManager. Both steps run
 * when the view is created.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;

@FragmentId(247431563)
public class DynamicCircleFragment extends DelegateFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s3, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        loadDynamicNewFragment();
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public void initTitleBar() {
        // Must run before getTitleDelegate is used below.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setTitleBarColor(0);
        getTitleDelegate().refreshStyle();
        getTitleDelegate().setTitle((CharSequence) "圈子 · 发现");
    }

    public void loadDynamicNewFragment() {
        // Uses replace rather than add, so running this again swaps out the existing child instead
        // of stacking a second one. The commit is applied asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.fun,
                DynamicCircleNewFragment.instantiate(getContext(), DynamicCircleNewFragment.class.getName(), new Bundle())
        ).commit();
    }
}
