/*
 * A mini-app event with a public game item list and a fromLocal flag, both set directly.
 */
package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.entity.AppItem;

import java.util.List;

public class GameListResult implements MiniAppEvent {
    public List<AppItem> items;
    public boolean fromLocal;
}
