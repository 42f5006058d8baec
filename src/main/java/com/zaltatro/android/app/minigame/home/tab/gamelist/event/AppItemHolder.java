/*
 * Holds one AppItem reference in a public, mutable field set by the constructor.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

import com.zaltatro.android.app.minigame.entity.AppItem;

public class AppItemHolder {
    public AppItem appItem;

    public AppItemHolder(AppItem appItem) {
        this.appItem = appItem;
    }
}
