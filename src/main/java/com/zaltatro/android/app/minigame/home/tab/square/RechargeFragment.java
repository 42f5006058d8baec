/*
 * A tab fragment that hosts the recharge web page as a child H5StartPage inside a frame container.
 * On view creation it zeroes the container's bottom margin. It then either reuses a start page
 * already held by the child fragment manager, or builds a new RechargeStartPage with arguments
 * that hide the title bar, back arrow, menu and title menu, and adds that page. Visibility hints
 * set on this fragment are passed on to the start page. The start page's web content comes from a
 * SquareWebFragment.
 */
package com.zaltatro.android.app.minigame.home.tab.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5StartPage;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.home.tab.BaseTabFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;

@PageTitle(value = "充值页")
@FragmentId(value = 927430367)
public class RechargeFragment extends BaseTabFragment {

    private FrameLayout container;
    private H5StartPage startPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bzv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.l5s);
        resetContainerMargin();
        // A start page found in the container, as after the fragment manager restores state, is
        // reused so that a second page is not stacked on top of it.
        if (getChildFragmentManager().findFragmentById(R.id.l5s) instanceof H5StartPage) {
            startPage = (H5StartPage) getChildFragmentManager().findFragmentById(R.id.l5s);
            startPage.setUserVisibleHint(true);
            // The early return skips argument setup, so a reused page keeps the arguments it
            // already had.
            return;
        }
        startPage = new RechargeStartPage();
        startPage.setInvokeFragmentFirstStartBySelf();
        Bundle args = new Bundle();
        args.putBoolean("is_hide_titlebar", true);
        args.putBoolean("is_show_title_back_arrow", false);
        args.putBoolean("felxo_fragment_has_title_menu", false);
        args.putString("pid", "92");
        // The path is URL-encoded: %2F is '/', so this points at /account.html.
        args.putString("path", "%2Faccount.html");
        args.putBoolean("web_activity", true);
        args.putBoolean("felxo_fragment_has_menu", false);
        args.putBoolean("skin_change", false);
        args.putBoolean("kg_felxo_web_fragment_hide_progressbar", false);
        startPage.setArguments(args);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the add possibly being lost from saved state.
        getChildFragmentManager().beginTransaction().add(R.id.l5s, startPage).commitAllowingStateLoss();
        startPage.setUserVisibleHint(true);
    }

    private void resetContainerMargin() {
        // The cast requires the container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.bottomMargin = 0;
        container.setLayoutParams(params);
    }

    @PageTitle(value = "充值页")
    @FragmentId(value = 927430367)
    public static class RechargeStartPage extends H5StartPage {

        /**
         * The web page is created with the start page, so every call to createWebFragment returns
         * the same instance.
         */
        private H5MainPage webPage = new SquareWebFragment();

        @Override
        protected H5MainPage createWebFragment() {
            return webPage;
        }

    }

    @Override
    public void setTabVisible(boolean visible) {
    }

    @Override
    public void setOnTabChangeListener(MgrFragment.TabListener listener) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint can arrive before onViewCreated has set startPage, hence the null check.
        if (startPage != null) {
            startPage.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
