package com.zaltatro.android.app.miniapp.action;

import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;

/**
 * Opens a page of the running mini app: its route becomes the current page, and the game route
 * (an empty one for an app that is no game) the game state. The session applies it.
 */
public class RouteOpenAction {
    private final GameRouteEntity gameRoute;
    private final AppRouteEntity appRoute;

    public RouteOpenAction(GameRouteEntity gameRoute, AppRouteEntity appRoute) {
        this.gameRoute = gameRoute;
        this.appRoute = appRoute;
    }

    public GameRouteEntity getGameRoute() {
        return gameRoute;
    }

    public AppRouteEntity getAppRoute() {
        return appRoute;
    }
}
