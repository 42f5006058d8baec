package com.zaltatro.android.app.splash.shortcut;

import android.content.Intent;

import com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils;
import com.zaltatro.android.app.miniapp.route.MiniAppShortCutEntity;

/**
 * Opens what a home-screen shortcut of the app points at: a mini app or game, carried as a
 * MiniAppShortCutEntity in the shortcut's intent.
 */
public class ShortcutHandler {
    public static final String EXTRA_ENTITY = "shortcut_entity";

    public static boolean handle(Intent intent) {
        if (intent == null) {
            return false;
        }
        intent.setExtrasClassLoader(MiniAppShortCutEntity.class.getClassLoader());
        MiniAppShortCutEntity entity = intent.getParcelableExtra(EXTRA_ENTITY);
        return entity != null && MiniAppRouteUtils.openShortcut(null, entity);
    }
}
