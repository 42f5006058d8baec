/*
 * Shows or hides the online horn prompt panel on the player page in response to player state
 * events. onEventMainThread passes each usable event's horn bean to updatePrompt. updatePrompt
 * shows the panel only when there is a bean and the fragment allows tab swiping, and it closes the
 * top pop panel whenever the prompt appears. Switching to full or extra-full mode clears the
 * prompt, and mini and full modes also refresh DiscoveryHelper.
 */
package com.zaltatro.android.app.player.domain.func.equalizer;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.onlinehorn.PlayerOnlineHornPanel;
import com.zaltatro.android.app.player.toppop.TopPopPanelController;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.ksplugin.horn.OnlineHornBean;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.common.utils.DebugLog;

public class PlayerHornController extends PlayerDomainBase {

    private PlayerOnlineHornPanel hornPanel;
    private PlayerFragment playerFragment;
    private TopPopPanelController topPopManager;

    public PlayerHornController(PlayerOnlineHornPanel hornPanel, DelegateFragment playerFragment, TopPopPanelController topPopManager) {
        super();
        this.hornPanel = hornPanel;
        // The fragment must be a PlayerFragment; any other DelegateFragment fails this cast.
        this.playerFragment = (PlayerFragment) playerFragment;
        this.topPopManager = topPopManager;
    }

    @Override
    protected String getName() {
        return this.getClass().getSimpleName();
    }

    public void showMiniMode() {
        if (DebugLog.isDebug) {
            DebugLog.info("tmp-log", "showMiniMode");
        }

        DiscoveryHelper.getInstance().refresh();
    }

    public void showFullMode() {
        if (DebugLog.isDebug) {
            DebugLog.info("tmp-log", "showFullMode");
        }
        DiscoveryHelper.getInstance().refresh();
        clearPrompt();
    }

    public void showXFullMode() {
        if (DebugLog.isDebug) {
            DebugLog.info("tmp-log", "showXFullMode");
        }
        clearPrompt();
    }


    public void onEventMainThread(PlayerStateEvent event) {
        if (event == null) return;

        // Events that require a resumed page are dropped while the page is not resumed. Other
        // events update the prompt regardless.
        if (!playerFragment.isPageResume()
                && event.isResumeRequired()
        ) {
            return;
        }

        updatePrompt(event.getHornBean());

    }

    private void updatePrompt(OnlineHornBean data) {
        // The prompt is visible only when there is a bean and canUseTabSwipe() is true.
        boolean isVisible = !(data == null
                || !playerFragment.canUseTabSwipe());

        hornPanel.setActivity(playerFragment.getContext());
        // A hidden panel gets null text, so no earlier bean remains set.
        hornPanel.setPromptText(isVisible ? data : null);
        hornPanel.setResourcePage("play");
        hornPanel.setPanelVisible(isVisible, false);
        // The top pop panel is closed only when the prompt is being shown and a controller was
        // supplied.
        if (isVisible && topPopManager != null) topPopManager.closePanel();

    }

    public void onHornChanged(String url) {

    }

    /**
     * Takes the same path as an event with no bean, so the panel is hidden and its text cleared.
     */
    public void clearPrompt() {
        updatePrompt(null);
    }
}
