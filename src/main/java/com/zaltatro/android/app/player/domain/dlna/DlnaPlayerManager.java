/*
 * Keeps one DlnaPlaybackController for the attached page and forwards lifecycle, visibility,
 * enable and device-list calls to it, ignoring them while none is attached.
 */
package com.zaltatro.android.app.player.domain.dlna;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;

public class DlnaPlayerManager {

    private static class InstanceHolder {
        private static final DlnaPlayerManager INSTANCE = new DlnaPlayerManager();
    }

    public static DlnaPlayerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DlnaPlaybackController controller;

    private boolean playerReady = false;
    private boolean sessionActive = false;

    /**
     * Replaces any earlier controller without detaching it; the host's activity must be a
     * FrameworkActivity or the cast throws.
     */
    public void attach(DelegateFragment host) {
        controller = new DlnaPlaybackController(host, (FrameworkActivity)host.getActivity());
        controller.init();
    }

    public DlnaPlaybackController getController() {
        return controller;
    }

    public void onResume() {
        if (controller != null) {
            controller.onResume();
        }
    }

    /**
     * Detaches before destroying; the field is not cleared, so getController keeps returning this
     * controller until the next attach.
     */
    public void release() {
        if (controller == null) {
            return;
        }
        controller.detach();
        controller.destroy();
    }

    public void setPlayerVisible(boolean visible) {
        if (controller != null) {
            controller.setVisible(visible);
        }
    }

    public void onPause() {
        if (controller != null) {
            controller.onPause();
        }
    }

    public void setPlaybackEnabled(boolean enable) {
        if (controller != null) {
            controller.setEnabled(enable);
        }
    }

    /** Shows the targets the song can be cast to (the player's menu entry); nothing before the page attached. */
    public void showDeviceList() {
        if (controller != null) {
            controller.showDeviceList();
        }
    }

    public void setPlayerReady(boolean ready) {
        playerReady = ready;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }
}
