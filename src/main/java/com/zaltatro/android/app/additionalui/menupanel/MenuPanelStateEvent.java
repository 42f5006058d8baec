package com.zaltatro.android.app.additionalui.menupanel;

/** The playing bar's menu panel opened (true) or closed. */
public class MenuPanelStateEvent {
    public final boolean open;

    public MenuPanelStateEvent(boolean open) {
        this.open = open;
    }
}
