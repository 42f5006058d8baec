/*
 * Declares the operations a player presenter exposes on top of PlayerBaseContract. They cover page
 * lifecycle and run-mode switching, refreshing and showing or hiding parts of the player view,
 * radio and ad control, song actions such as like, follow, download and share, and accessors for
 * the helper controllers the player page delegates to. Only signatures are declared here; the
 * behaviour belongs to the implementing classes.
 */
package com.zaltatro.android.app.player;

import android.content.Intent;
import android.util.Pair;
import android.view.View;

import com.zaltatro.android.app.player.domain.adplayback.PlayerAudioAdController;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerHornController;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.domain.fxavailablesongs.AvailableSongsHelper;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioHelper;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.toppop.ShortVideoGuideForAnchorController;
import com.zaltatro.android.app.player.toppop.TopPopBannerPresenter;
import com.zaltatro.android.app.player.toppop.TopPopPanelController;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

public interface PlayerContract extends PlayerBaseContract {
    void onCreate();
    void onRunModeResume();
    void updateAudioAd();
    void onEnterRunMode();
    void enterRunMode();
    /**
     * Returns a boolean outcome rather than void, unlike enterRunMode and onEnterRunMode.
     */
    boolean startRunModeSwitch();
    void onPageShow();
    String getCurrentSingerName();
    boolean isFollowFailed();
    String getCurrentSongName();
    void stopRadio();
    /**
     * Returns a Boolean/String pair, and resetNeedTogglePair is declared alongside it for clearing
     * that state.
     */
    Pair<Boolean,String> getNeedTogglePair();
    /**
     * Takes an identifying string together with the target like state, instead of flipping the
     * current state.
     */
    void toggleLike(String fx,boolean isLike);
    void onPageHide();
    void onScrollChanged();

    void refreshView();
    void setMapVisibility(int visibility);
    void setAdVisible(boolean visibility);
    void onAdShow();
    void onAdHide();
    void setAdInfo(String adInfo);
    void onTabChanged(int tabCode);
    void setSpeedVisibility(boolean flag);
    void onSharePage();

    AvailableSongsHelper getAvailableSongsHelper();
    ShortVideoGuideForAnchorController getShortVideoGuideController();

    TopPopBannerPresenter getTopPopList();
    void setTitleAlpha2(float alpha);
    /**
     * Follow and unfollow return nothing; any result reaches the caller through the
     * BillFollowHelper.BillCallback it passes in.
     */
    void followBill(int id, BillFollowHelper.BillCallback billCallback);
    void unfollowBill(int id, BillFollowHelper.BillCallback billCallback);
    void refreshCurrentSong();
    void onSongExit();
    void updateLandscapeState(boolean isLandscape);
    void resetShortVideo();

    void playRadio(int kind, int id);

    PlayerRadioHelper getRadioHelper();

    void onTitleSlide(float positionOffset);
    void updateSongAndSinger(String message);

    void updateRadioChannel(String channelname);

    void updateRadioName(String channelname,String radioName);
    void updateSpecialRadioNextBtn();
    void onSpecialRadioChanged();

    void updateTitleBar();

    /**
     * Hands out the PlayerAudioAdController, and releaseBottomHelper is declared as the matching
     * release call.
     */
    PlayerAudioAdController getBottomHelper();
    void releaseBottomHelper();

    void refreshKuqunMode(boolean isKuqkun);
    void showSingerDetail(int singerId,String source);

    void setProgressVisible(boolean visibility);
    void setPlayButtonEnabled(boolean enabled);
    void resetNeedTogglePair();

    void hideCtrlFuncView();
    void openLocalMusic();
    void setAccessibilityState(boolean enable);
    void updatePlayState();

    void onModeChanged(String mode);
    /**
     * Receives both the Intent and the PlayerFragment, so implementations can act on the page that
     * received the H5 request.
     */
    void handleH5Play(Intent intent,PlayerFragment fragment);
    void setBackgroundStyle(PlayStateHolder.BackgroundStyle style);
    PlayerHornController getFuncOperator();
    PlayerScrollableController getFuncPresenter();
    /**
     * Takes a flag and the PlayMode together, so one call carries both values.
     */
    void postCtrlFuncEvent(boolean isExtra,PlayMode playMode);

    void updateRunModeView(boolean enterRunMode);

    void updateFavoriteState(boolean fxIsFav);

    void updateAuthorFollowState(List<AuthorFollowEntity> entities);

    void downloadCurSong();

    void shareCurSong();

    void postSongChanged(KGMusicWrapper kgMusicWrapper);
    void postStateChange(boolean isFav);
    void postToneQuality(boolean isSupport);

    TopPopPanelController getTopPopPresenter();

    SvPlayerController getShortVideoHelper();

    void resetViews();

    /**
     * Takes a View, so lyric data is requested in the context of that view.
     */
    LyricData getLyricData2(View view);
}
