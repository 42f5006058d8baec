package com.zaltatro.android.app.flexowebview.event;

/** The open web page is to refresh; refreshMenu: its menu items are built again. */
public class FlexoRefreshEvent {
    public final boolean refreshMenu;

    public FlexoRefreshEvent(boolean refreshMenu) {
        this.refreshMenu = refreshMenu;
    }
}
