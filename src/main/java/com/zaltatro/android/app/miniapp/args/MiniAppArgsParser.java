package com.zaltatro.android.app.miniapp.args;

import android.os.Bundle;

import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;

/**
 * The launch arguments of a mini app page, as MiniAppProcessManager puts them on the intent that
 * starts the mini app process: the app's route, the page path asked for and the game route.
 */
public class MiniAppArgsParser {

    private AppRouteEntity routeEntity;
    private GameRouteEntity gameRouteEntity;
    private String appPath;
    private int keyboardMode;

    public static MiniAppArgsParser parse(Bundle extras) {
        MiniAppArgsParser args = new MiniAppArgsParser();
        if (extras != null) {
            args.routeEntity = extras.getParcelable("app_route_entity");
            args.gameRouteEntity = extras.getParcelable("app_game_route_entity");
            args.appPath = extras.getString("extra_app_path");
            args.keyboardMode = extras.getInt("extra_keyboard_mode", 0);
        }
        return args;
    }

    /** The app's route; null when the intent carried none. */
    public AppRouteEntity getRouteEntity() {
        return routeEntity;
    }

    /** The game's route; null for an app that is no game. */
    public GameRouteEntity getGameRouteEntity() {
        return gameRouteEntity;
    }

    /** The page path (with its query) the app was opened at; "" for its start page. */
    public String getParams() {
        return appPath == null ? "" : appPath;
    }

    /** How the app handles the soft keyboard itself; above 0 the page leaves the keyboard to the app. */
    public int getKeyboardMode() {
        return keyboardMode;
    }
}
