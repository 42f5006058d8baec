package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;

/**
 * The presenter of the player page (PlayerFragment): the page's PlayerContract, plus the page's
 * lifecycle steps, the song and lyric state it shows, and the parts of the page it hands to the
 * fragment (each through the small role below that the fragment uses it by).
 */
public interface IPlayerPresenter extends PlayerContract {

    void onFirstStart();

    void onRestart();

    void onResumeFinished();

    void onFragmentPause();

    /** Everything the page shows is read again from the playback service. */
    void refreshPageState();

    void refreshState();

    void refreshControls();

    void refreshTips();

    void syncPlayState();

    void restorePlayer();

    /** Clears what the page showed of the last song: lyric title, lyric, cover, file and song info. */
    void setLyricTitle(String title);

    void clearLyric();

    void resetCover();

    void setCurrentFile(String path);

    void setSongInfo(String songName, String singerName);

    void setLyricMode(boolean lyricMode);

    void setShowLyric(boolean show);

    void setLyricTopMargin(int margin);

    void enterNormalLyricMode();

    void enterFullLyricMode();

    void enterXFullLyricMode();

    void setContentAlpha(float alpha);

    void setContentVisibility(int visibility);

    void setTopViewVisibility(int visibility);

    void setRunModeViewVisibility(int visibility);

    void setMusicTabVisible(boolean visible);

    void setPitchEntryEnabled(boolean enabled);

    void setMvEnabled(boolean enabled);

    void setMvSwitch(boolean show);

    void setRunning(boolean running);

    void onRunResult(boolean success);

    void onSvModeOpen();

    void onTitleTopClick();

    void exitSimilarMode();

    /** The favourite state of the song with the hash changed; the page follows it for the playing song. */
    void updateFavState(String hash, boolean fav);

    /** The authors of the playing song are looked up again, by the song's hash. */
    void updateAuthorFollowState(String hash);

    void resetAuthorFollow();

    void openAuthorDetail(int authorId, String authorName);

    /** The name of the radio channel that plays. */
    String getChannelName();

    /** The playback service's play state, as PlaybackServiceUtil.getPlayState gives it. */
    int getCurrentState();

    FloatingButton getFloatingButtonLayout();

    Stoppable getAnimationController();

    CommentAdDelegate getCommentAdDelegate();

    ControlBar getControlBar();

    FavoriteHelper getFavoriteHelper();

    Destroyable getFollowDelegate();

    Refreshable getFuncController();

    Refreshable getShortVideoDelegate();

    KuqunController getKuqunController();

    LiveRoomController getLiveRoomController();

    RoomDelegate getRoomDelegate();

    LyricHelper getLyricHelper();

    LyricPresenter getLyricPresenter();

    LyricRefresher getLyricRefresher();

    SwipePresenter getSwipePresenter();

    TabController getTabController();

    ViewDelegate getViewDelegate();

    com.zaltatro.android.app.player.toppop.TopPopManager getTopPopManager();

    /** The floating buttons beside the lyric: reset before they show again. */
    interface FloatingButton {
        void resetState();

        void setShowing(boolean showing);
    }

    interface Stoppable {
        void stop();
    }

    interface Destroyable {
        void destroy();
    }

    interface Refreshable {
        void refresh();
    }

    /** The ad shown under the player page's comment entry. */
    interface CommentAdDelegate {
        void onAdShown();

        void setAdVisible(boolean visible);

        /** The page scrolled: percent of the way, and the offset the views move by. */
        void onScroll(float percent, float offset);

        boolean isTipShown();

        void setTipShown(boolean shown);

        CommentADForPlayPage.StatCmtData getStatCmtData();
    }

    interface ControlBar {
        void show(boolean animate);

        void hide(boolean animate);
    }

    interface FavoriteHelper {
        void favorite();

        void unfavorite(boolean showToast);
    }

    interface KuqunController {
        void onMvStart();

        void onMvStop();
    }

    interface LiveRoomController {
        void hideRoomEntry();
    }

    interface RoomDelegate {
        void clearRoomInfo();
    }

    interface LyricHelper {
        boolean isFullScreen();
    }

    interface LyricPresenter extends Refreshable {
        boolean isShowing();

        void setEnabled(boolean enabled);
    }

    interface LyricRefresher {
        void pause();

        void reset();

        void setEnabled(boolean enabled);
    }

    interface SwipePresenter {
        void onPageSelected();
    }

    interface TabController {
        boolean isReady();

        void onAvatarTypeChanged(PlayStateHolder.BackgroundStyle style);
    }

    interface ViewDelegate {
        void onResume();

        void onStop();

        void setUserVisible(boolean visible);
    }
}
