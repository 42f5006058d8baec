package com.zaltatro.android.app.player.domain.func.panel;

import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;

/**
 * The controls of the player page's short-video tab, opened from an entry of the page: they are
 * shown, and the entry they came from is kept for the tab's reports.
 */
public class FuncPanelHelper {

    private final SvPlayerController controller;
    private String source;

    public FuncPanelHelper(SvPlayerController controller) {
        this.controller = controller;
    }

    public void show() {
        controller.setControlsVisible(true, true);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
