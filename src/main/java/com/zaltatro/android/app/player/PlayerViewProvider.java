/*
 * Declares what the player page hands to its presenters: the PlayerFragment and Context, the
 * title, control and bottom function views, the radio, horn, tab and top-pop layouts, and several
 * ViewStubs. It also includes a callback for play-mode changes, a swipe-lock query and a toast
 * helper.
 */
package com.zaltatro.android.app.player;

import android.content.Context;
import android.view.ViewStub;

import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.fxavailablesongs.view.FxSingerLayout;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioPanel;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.onlinehorn.PlayerOnlineHornPanel;
import com.zaltatro.android.app.player.shortvideo.fragment.PlayerCCTabLayout;
import com.zaltatro.android.app.player.toppop.TopPopLayout;

public interface PlayerViewProvider {
    PlayerFragment getPlayerFragment();
    TitleFuncView getTitleFuncView();

    TopPopLayout getTopPopLayout();
    FxSingerLayout getFxSingerLayout();

    /**
     * The ViewStub getters return stubs that are not inflated yet, so implementers can inflate
     * those parts only when they are needed.
     */
    ViewStub getLyricStub();
    PlayerOnlineHornPanel getOnlineHornPanel();
    CtrlFuncView getCtrlFuncView();
    void onPlayModeChange(String playMode);
    PlayerRadioPanel getRadioPanel();
    PlayerMusicTabLayout getMusicTabLayout();
    PlayerSwipeTabViewPagerLayout getSwipeTabViewPager();
    BottomFuncView getBottomFuncView();
    ViewStub getFirstViewStub();
    ViewStub getSecondViewStub();
    ViewStub getSeventhViewStub();
    ViewStub getPlayerStub();
    PlayerCCTabLayout getPlayerCCTab();
    Context getContext();
    boolean isSwipeLocked();
    /**
     * Takes a string resource id, not message text.
     */
    void showToast(int messageId);

}
