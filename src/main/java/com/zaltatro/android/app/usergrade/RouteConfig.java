package com.zaltatro.android.app.usergrade;

import com.zaltatro.android.app.remixflutter.FlutterConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The Flutter pages that a web page or push may open by route name, and which of them need a
 * logged-in user (the user's own pages and the cloud sync).
 */
public final class RouteConfig {
    private static final RouteConfig INSTANCE = new RouteConfig();
    private final Map<String, Boolean> routes = new HashMap<>();

    private RouteConfig() {
        routes.put(FlutterConstants.TabIdentifiers.HOME_TAB, false);
        routes.put(FlutterConstants.TabIdentifiers.DYNAMIC_TAB, false);
        routes.put(FlutterConstants.TabIdentifiers.MINE_TAB, true);
        routes.put(FlutterConstants.TabIdentifiers.ARTIST_ROUTE, false);
        routes.put(FlutterConstants.RouteNames.playerRoute, false);
        routes.put(FlutterConstants.RouteNames.cloudSyncRoute, true);
        routes.put(com.zaltatro.android.app.FlutterPages.Route.PLAYLIST_PAGE, false);
        routes.put(com.zaltatro.android.app.FlutterPages.Route.ALBUM_PAGE, false);
        routes.put(com.zaltatro.android.app.FlutterPages.Route.ACTIVITY_PAGE, false);
    }

    public static RouteConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSupported(String routeName) {
        return routeName != null && routes.containsKey(routeName);
    }

    public boolean needsLogin(String routeName) {
        Boolean login = routeName == null ? null : routes.get(routeName);
        return login != null && login;
    }
}
