/*
 * Routes playback and recognition events to the desktop lyric (ItemInfo) and the float ball
 * (FloatBallPresenter). Each is created lazily by its ensure method, and only while its preference
 * allows it. Show, lock, unlock and update calls go through ensure, while hide, release, reset and
 * paused calls touch only an existing instance, so they never create one. Showing the lyric during
 * playback also refreshes the home-screen widget through DeskWidgetUpdater, unless a preference
 * says to skip it.
 */
package com.zaltatro.android.app.deskwidget;

import android.content.Context;

import com.zaltatro.android.app.deskwidget.floatball.FloatBallPresenter;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.utils.LyricLog;
import com.zaltatro.android.lyric.utils.LyricUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 桌面控制
 */
public class DeskWidgetController {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 桌面歌词
     */
    private ItemInfo deskLyricView;
    /**
     * 桌面浮动视图
     */
    private FloatBallPresenter floatBall;

    /**
     * 桌面 widget 管理
     */
    private DeskWidgetUpdater deskWidgetUpdater;

    public DeskWidgetController(Context context) {
        this.context = context;
        this.deskWidgetUpdater = new DeskWidgetUpdater();
    }


    //<editor-fold desc="Public Method">

    //<editor-fold desc="desk lyric method">

    /**
     * 显示桌面歌词
     */
    public void showDeskLyricIfPlaying() {
        // Nothing happens when playback is stopped, even if the lyric preference is on.
        if (!PlaybackServiceUtil.isPlaying()) {
            return;
        }
        if (ensureDeskLyric(context)) {
            LyricLog.log("floatview show desk lyric " + DisplayUtils.getDisplayInfo(context) + " " + LyricUtils.getLyricState(context));
            // deskLyricView is non-null once ensure returns true. This guard keeps show and the
            // widget update from repeating while the lyric is already visible.
            if (deskLyricView != null && !deskLyricView.isShowing()) {
                // 仅当不正在显示时才做show操作
                deskLyricView.show();
                updateDeskWidget();
            }
        }
    }

    /**
     * 隐藏桌面歌词
     */
    public void hideDeskLyric() {
        if (deskLyricView != null) {
            deskLyricView.hide();
        }
    }

    /**
     * 显示桌面歌词
     */
    public void showDeskLyric() {
        // Unlike showDeskLyricIfPlaying, this does not check playback or whether the lyric is
        // already showing.
        if (ensureDeskLyric(context)) {
            deskLyricView.forceShow();
        }
    }

    /**
     * 判断桌面歌词是否显示
     */
    public boolean isDeskLyricShowing() {
        // Has a side effect: the view is created here if the preference is on.
        return ensureDeskLyric(context) && deskLyricView.isShowing();
    }

    /**
     * 释放桌面歌词
     */
    public void releaseDeskLyric() {
        // The reference is kept after release, so a later ensure reuses the same instance. The
        // float ball is paused here as well.
        if (deskLyricView != null) {
            deskLyricView.release();
        }
        if (floatBall != null) {
            floatBall.pauseMainView();
        }
    }

    /**
     * 刷新桌面歌词
     */
    public void refreshDeskWidget() {
        // No-op when playback is stopped or the lyric is already showing.
        showDeskLyricIfPlaying();
    }

    /**
     * 桌面歌词
     */
    public void lockDeskLyric() {
        if (ensureDeskLyric(context)) {
            deskLyricView.lock();
        }
    }

    /**
     * 解锁桌面歌词
     */
    public void unlockDeskLyric() {
        if (ensureDeskLyric(context)) {
            deskLyricView.unlock();
        }
    }

    /**
     * 重置桌面歌词
     */
    public void resetDeskLyric() {
        if (deskLyricView != null) {
            deskLyricView.reset();
        }
    }
    //</editor-fold>


    //<editor-fold desc="float ball method">
    //浮动球
    public void showFloatBall() {
        if (ensureFloatBall(context)) {
            if (floatBall != null) {
                floatBall.showFloatViews();
            }
        }
    }

    public void hideFloatBall() {
        if (floatBall != null) {
            floatBall.hideFloatViews();
        }
    }

    public void startFloatBallAnimation() {
        if (ensureFloatBall(context)) {
            if (floatBall != null) {
                floatBall.resumeFloatViews();
            }
        }
    }

    public void stopFloatBallAnimation() {
        if (ensureFloatBall(context)) {
            if (floatBall != null) {
                floatBall.resetFloatViews();
            }
        }
    }

    /**
     * 播放中的状态
     */
    public void onFloatBallPlaying() {
        if (ensureFloatBall(context)) {
            if (floatBall != null) {
                floatBall.showResultPanel();
            }
        }
    }

    /**
     * 暂停、结束的状态
     */
    public void onFloatBallPaused() {
        if (floatBall != null) {
            floatBall.closeResultPanel();
        }
    }

    public void updateFloatBallState(int progress) {
        if (ensureFloatBall(context)) {
            if (floatBall != null) {
                floatBall.onRecognizeProgress(progress);
            }
        }
    }

    public void updateFloatBallTrack(KGSong song, long[] succMatchCnt, long totalMatchCnt, boolean hasStoragePermission,
                                     double freePlanDay, String freeStartTime, String freeEndTime) {
        if (ensureFloatBall(context)) {
            if (floatBall != null) {
                floatBall.onSongRecognized(song, succMatchCnt, totalMatchCnt, hasStoragePermission, freePlanDay,
                        freeStartTime, freeEndTime);
            }
        }
    }
    //</editor-fold>

    private boolean ensureDeskLyric(Context context) {
        // When the preference is off, the method returns false and keeps any existing view, which
        // hide and reset can still reach.
        if (AudioEffectPreferences.getInstance().isDesktopLyric()) {
            if (deskLyricView == null) {
                deskLyricView = new ItemInfo(context);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean ensureFloatBall(Context context) {
        // The float ball is enabled if either the identify-ball preference or isKey185Enabled is
        // true; it returns false only when both are off.
        if (!AudioEffectPreferences.getInstance().isIdentifyBallOpen() && !UserPrefs.isKey185Enabled()) {
            return false;
        } else {
            if (floatBall == null) {
                // Uses the field context rather than the parameter; every shown caller passes that
                // same field.
                floatBall = new FloatBallPresenter(this.context);
            }
            return true;
        }
    }

    //</editor-fold>

    /**
     * 桌面 widget 显示
     */
    private void updateDeskWidget() {
        if (PreferenceManager2.getInstance().shouldSkipDeskWidgetUpdate()) {
            return;
        }
        // Reached only from showDeskLyricIfPlaying, and only after a successful show.
        deskWidgetUpdater.update();
    }
}
