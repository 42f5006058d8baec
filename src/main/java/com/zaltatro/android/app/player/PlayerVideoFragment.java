/*
 * The player's video page inflates a layout that holds a PlayerCCTabLayout and keeps itself
 * registered in MvpRegistry from onCreate to onDestroy. User-visibility changes are forwarded to
 * the tab layout's short-video mode handling, and the tab layout's presenter is exposed as the
 * page's SvPlayerController. The tab layout receives playerFragment only when that field is
 * non-null at view creation.
 */
package com.zaltatro.android.app.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.shortvideo.fragment.PlayerCCTabLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.mvp.MvpRegistry;

@FragmentId(id = 654394148)
public class PlayerVideoFragment extends DelegateFragment {

    private FrameLayout frameContainer;
    private PlayerCCTabLayout tabLayout;
    private PlayerFragment playerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MvpRegistry.register(getClass(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c6c, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameContainer = (FrameLayout) getView().findViewById(R.id.lfq);
        // The tab layout is looked up inside the frame container, not from the fragment's root
        // view.
        tabLayout = (PlayerCCTabLayout) frameContainer.findViewById(R.id.lfr);
        if (playerFragment != null) {
            tabLayout.setPlayerFragment(playerFragment);
        }
    }

    @Override
    public void onDestroy() {
        MvpRegistry.unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onViewCreated; until the tab layout is found,
        // visibility changes are not forwarded.
        if (tabLayout != null) {
            tabLayout.handleSvMode(isVisibleToUser, true);
        }
    }

    public SvPlayerController getFuncDelegate() {
        // Returns null until onViewCreated has found the tab layout.
        if (tabLayout == null) return null;
        return tabLayout.getSvPresenter();
    }

}
