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

/**
 * Hands out the player page's fragment, views, view stubs and context. A ViewStub stays uninflated
 * until a caller inflates it or makes it visible.
 */
public interface PlayerViewProvider {
    PlayerFragment getPageFragment();
    TitleFuncView getTitleFuncView();

    TopPopLayout getTopPopLayout2();
    FxSingerLayout getFxSingerLayout();

    ViewStub getLyricStub();
    PlayerOnlineHornPanel getOnlineHornPanel();
    void setTitleText(CharSequence title);
    CtrlFuncView getCtrlFuncView();
    void onPlayModeChange(String playMode);
    PlayerRadioPanel getRadioPanel();
    PlayerMusicTabLayout getMusicTabLayout();
    PlayerSwipeTabViewPagerLayout getSwipeTabLayout();
    BottomFuncView getBottomFuncView();
    ViewStub getFirstViewStub();
    ViewStub getSeventhViewStub();
    ViewStub getPlayerStub();
    void onStateChanged(boolean isFavorite);
    PlayerCCTabLayout getCcTabLayout();
    Context getPlayerContext();
    boolean isSwipeLocked();
    void resetViews();
    /**
     * Takes a string resource id, not text.
     */
    void showToast(int messageId);

}
