package com.zaltatro.android.app.miniapp.engine.entity;

import com.zaltatro.android.app.miniapp.route.AppRouteEntity;

/** The answer of a mini app's package query, as the route that opens the app. */
public class AppQueryEntity {
    private final AppRouteEntity route;

    public AppQueryEntity(AppRouteEntity route) {
        this.route = route;
    }

    public AppRouteEntity getRoute() {
        return route;
    }
}
