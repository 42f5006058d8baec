/*
 * Builds and wires the main page's bottom UI: one AdditionalLayout plus a playing bar presenter, a
 * queue panel, a bottom tab and a menu panel, created in the constructor and placed into the
 * layout through private setters. The playing bar and queue panel hold references to each other,
 * and the bar also holds the bottom tab and menu panel. attachTo puts the layout into an
 * activity's view tree and gives the activity's delegate the bar and the bottom tab's screen area.
 * Later calls pass resume, skin, avatar and menu changes on to the parts, and clearPanels releases
 * them.
 */
package com.zaltatro.android.app.additionalui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.additionalui.menupanel.MenuPanel;
import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.additionalui.playingbar2.SharePlayingBar;
import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.base.aiminibar.AiMiniBar;
import com.zaltatro.common.base.ktvplayingbar.KtvPlayingBar;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 主页面的辅助UI控制器，用于管理播放条，播放队列等UI
 */

public class AdditionalUiController {
    public BottomTabView bottomTabView;
    public AdditionalLayout additionalLayout;
    public MenuPanel menuPanel;
    private PlayingBarPresenter playingBar;
    private MiniBarLayer queuePanel;
    private SharePlayingBar sharePlayingBar;
    private KtvPlayingBar ktvMiniBar;
    private PlayerStateCallback avatarHandler;
    private AbsBaseActivity activity;
    AiMiniBar aiMiniBar;

    public AdditionalUiController(Context context,
                                  PlayingBarPresenter.PlayingBarStateProvider provider,
                                  PlayingBarPresenter.PlayingBarListener listener) {
        // The layout is created first because every setter below places a view into it.
        additionalLayout = new AdditionalLayout(context, this);

        final PlayingBarPresenter bar = new PlayingBarPresenter(context, this);
        bar.setPlayerMenu(new com.zaltatro.android.app.additionalui.menu.PlayerMenuController());
        bar.setStateProvider(provider);
        bar.setListener(listener);
        bar.onPlaybackStopped(false);
        // The playing bar is set before the queue panel, bottom tab and menu panel:
        // setQueuePanelRoot reads the bar's child index, and the other two setters call into
        // playingBar.
        setPlayingBar(bar);

        final MiniBarLayer queue = new MiniBarLayer(context);
        setQueuePanel(queue);
        bar.setQueuePanel(queue);
        queue.setPlayingBar(bar);

        setBottomTabView(new BottomTabView(context));
        setMenuPanel(new MenuPanel(context));
        avatarHandler = new PlayerStateCallback(this);
    }

    private void setPlayingBar(PlayingBarPresenter playingBar) {
        this.playingBar = playingBar;
        additionalLayout.setPlayingBarRoot(playingBar.getAnchorView());
    }

    private void setBottomTabView(BottomTabView bottomTabView) {
        this.bottomTabView = bottomTabView;
        playingBar.setBottomTab(bottomTabView);
        additionalLayout.setMainBottomBarRoot(bottomTabView);
    }

    private void setMenuPanel(MenuPanel menuPanel) {
        this.menuPanel = menuPanel;
        playingBar.setMenuPanel(this.menuPanel);
        additionalLayout.setMenuPanelView(this.menuPanel);
    }

    public void setSharePlayingBar(SharePlayingBar sharePlayingBar) {
        this.sharePlayingBar = sharePlayingBar;
        additionalLayout.setSharePlayingBarRoot(sharePlayingBar.getView());
    }

    private void setQueuePanel(MiniBarLayer queuePanel) {
        this.queuePanel = queuePanel;
        additionalLayout.setQueuePanelRoot(queuePanel.getView());
    }

    public void setKtvMiniBar(KtvPlayingBar ktvMiniBar) {
        this.ktvMiniBar = ktvMiniBar;
        additionalLayout.setKtvMiniBarRoot(ktvMiniBar.getView());
    }

    public void setAiMiniBar(AiMiniBar aiMiniBar) {
        this.aiMiniBar = aiMiniBar;
        additionalLayout.setAIMiniBarRoot(aiMiniBar.getView());
    }

    /**
     * Passed straight to the layout, which animates only when its bottom bar is a BottomTabView.
     */
    public void setResumed(boolean resumed) {
        additionalLayout.setBottomTabResumed(resumed);
    }

    public View getAdditionalLayout() {
        return additionalLayout;
    }

    /**
     * Only one call per controller works: the layout is added to parent here, and adding it again
     * throws because it already has a parent.
     */
    public void attachTo(AbsBaseActivity activity, ViewGroup parent) {
        this.activity = activity;
        parent.addView(getAdditionalLayout(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        playingBar.setActivity(activity);
        queuePanel.setActivity(activity);

        // The bottom tab area is the full-width strip of barHeight at the bottom of the screen;
        // for example a 1080 x 1920 screen with a 150 px bar gives left 0, top 1770, right 1080,
        // bottom 1920.
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = DisplayUtils.getScreenWidth(KGApplication.getContext());
        rect.top = DisplayUtils.getScreenHeight(KGApplication.getContext()) - BottomTabView.barHeight;
        rect.bottom = DisplayUtils.getScreenHeight(KGApplication.getContext());
        activity.getDelegate().setBottomTabRect(rect);
        activity.getDelegate().setPlayingBarController(playingBar);
    }

    public void clearPanels() {
        playingBar.release();
        queuePanel.release();
        bottomTabView.release();
        if (menuPanel != null)
            menuPanel.reset();
    }

    public PlayingBarPresenter getPlayingBar() {
        return playingBar;
    }

    public MiniBarLayer getQueuePanel() {
        return queuePanel;
    }

    public View getFirstShadowView() {
        return additionalLayout.getFirstShadowView();
    }

    public View getSecondShadowView() {
        return additionalLayout.getSecondShadowView();
    }

    public void refreshSkin() {
        additionalLayout.applySkinToShadows();
        playingBar.onSkinChanged();
        queuePanel.updateSkin();
        bottomTabView.updateSkin();
        // aiMiniBar is set only through setAiMiniBar, so skin changes skip it until then.
        if (aiMiniBar != null)
            aiMiniBar.updateSkin();
    }

    public void onAvatarChanged(String url) {
        // Nothing happens until the playback service is initialized; the queue panel is refreshed
        // only while the bar is buffering, and the avatar itself is handled by avatarHandler.
        if (!PlaybackServiceUtil.isInitialized()) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.log("torahlog", "收到头像变更通知 路径：" + url);
        }

        if (playingBar.isBufferingState()) {
            queuePanel.refresh();
        }
        avatarHandler.updateAvatar(url);
    }

    /** Back in front: the bar shows the player's present state (its button and marks). */
    public void onResume() {
        playingBar.refreshState();
    }

    /** Playback (of the radio) has started: the bar shows it as playing. */
    public void onPlaying() {
        playingBar.onPlayingStart();
    }

    public void refreshAvatar() {
        avatarHandler.loadAvatar(true, "");
    }

    public void clearAvatar() {
        avatarHandler.clearAvatar();
    }

    public void hideMenuPanel() {
        // hideMenuPanel calls hide while dismissMenuPanelIfShowing calls dismiss; both do nothing
        // when the panel is null or not showing.
        if (menuPanel != null && menuPanel.isShowing()) {
            menuPanel.hide();
        }
    }

    public boolean isMenuPanelShowing() {
        return menuPanel != null && menuPanel.isShowing();
    }

    public void dismissMenuPanelIfShowing() {
        if (isMenuPanelShowing()) {
            menuPanel.dismiss();
        }
    }

}
