/*
 * Acts as a container that hides its own title and hosts a RecommendDynamicSubFragment in
 * R.id.fun. The child is built from a copy of this fragment's arguments. Pause and key events are
 * forwarded to whatever DelegateFragment occupies that container.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * 推荐动态的容器界面
 */
@com.zaltatro.common.base.FragmentId(id = 424014893)
public class RecommendDynamicFragment extends DelegateFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        return LayoutInflater.from(getContext()).inflate(R.layout.c_j, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is configured only after the base views and delegates have been initialised.
        initBaseViews();
        initDelegates();
        getTitleDelegate().setShowTitle(false);
        getTitleDelegate().initTitle();
        // new Bundle(getArguments()) copies the arguments, so values the child writes into its own
        // bundle do not reach this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.fun, Fragment.instantiate(getContext(), RecommendDynamicSubFragment.class.getName(), new Bundle(getArguments()))).commit();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (getChildFragmentManager() != null) {
            // The child is looked up by container id and gets the call only if it is a
            // DelegateFragment.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fun);
            if (fragment != null && fragment instanceof DelegateFragment) {
                ((DelegateFragment)fragment).onFragmentPause();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getChildFragmentManager() != null) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fun);
            if (fragment != null && fragment instanceof DelegateFragment) {
                ((DelegateFragment)fragment).onKeyDown(keyCode, event);
            }
        }
        // The child's return value is ignored; the result comes from super alone.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

}
