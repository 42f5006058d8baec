package com.zaltatro.android.app.miniapp.engine.download;

import com.zaltatro.android.app.miniapp.action.RouteOpenAction;
import com.zaltatro.android.app.miniapp.engine.entity.AppQueryEntity;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;

/** Turns a mini app's package query into the action that opens its route, and the task of its package. */
public class AppDownloadHelper {

    /** An app that is no game: its route, with an empty game route (game id 0). */
    public static RouteOpenAction fromQuery(AppQueryEntity query) {
        return new RouteOpenAction(new GameRouteEntity(), query == null ? null : query.getRoute());
    }

    /** The package of the app that the session loads: ready once it is unpacked on the phone. */
    public static class DownloadTask {
        private final AppRouteEntity route;

        DownloadTask(AppRouteEntity route) {
            this.route = route;
        }

        public AppRouteEntity getRoute() {
            return route;
        }

        private int errorCode;

        public boolean isReady() {
            return MiniAppCache.isValid(route);
        }

        /** 1 when the app's pages come from its web address, 0 when from its package. */
        public int getLoadType() {
            return route != null && route.isOuterUrl() ? 1 : 0;
        }

        /** Why the package could not be loaded; 0 while nothing failed. */
        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    public static DownloadTask createTask(AppQueryEntity query) {
        return new DownloadTask(query == null ? null : query.getRoute());
    }
}
