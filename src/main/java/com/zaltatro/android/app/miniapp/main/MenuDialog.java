package com.zaltatro.android.app.miniapp.main;

import android.content.Context;

import com.zaltatro.android.app.minigame.GameMenuDialog;

/**
 * The menu of a running mini app that is no game: the same items, ids and listener as the game
 * menu, under the app's name and icon. {@code MenuDialog.collected} is the game menu's collected
 * flag, so both menus show the running app's collect state.
 */
public class MenuDialog extends GameMenuDialog {

    public MenuDialog(Context context, String name, String icon) {
        super(context, name, icon, false);
    }
}
