package com.zaltatro.android.app.miniapp.main.page.h5pkg;

import com.zaltatro.android.app.miniapp.route.AppRouteEntity;

/**
 * Posted when a mini app's offline package has been updated; entity is the new route, which the
 * H5 page stores and announces to its script once loaded.
 */
public class RouteUpdateEvent {

    public final AppRouteEntity entity;

    public RouteUpdateEvent(AppRouteEntity entity) {
        this.entity = entity;
    }
}
